/*
 * Builds a title bar from a layout resource that shows either a logo or a back button, and the
 * back button finishes the hosting activity. Only the attribute-set constructor reads styled
 * attributes. The other constructors reach initalize with a null title, no back button and an
 * empty back label. initalize copies these fields into the inflated views once, so they must be
 * set before it runs. After that, setTitle replaces only the title text.
 */
package com.jalvaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaren.R;

import org.apache.commons.lang3.StringUtils;

public class Header extends RelativeLayout {

    private TextView headerTextView;
    private boolean _showBackButton = false;
    private String _backButtonTitle = "";

    public Header(Context context) {
        super(context);
        initalize();
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Header);
        _title = a.getString(R.styleable.Header_title);
        // An empty or missing title attribute falls back to the app name.
        _title = StringUtils.isEmpty(_title) ? getContext().getText(R.string.app_name) : _title;
        _showBackButton = a.getBoolean(R.styleable.Header_showBackButton, false);
        _backButtonTitle = a.getString(R.styleable.Header_backButtonTitle);
        // recycle hands the TypedArray back for reuse, so every attribute must be read before this
        // call.
        a.recycle();
        // isBlank also catches a whitespace-only label, which the isEmpty check on the title lets
        // through.
        if (StringUtils.isBlank(_backButtonTitle)) {
            _backButtonTitle = context.getString(R.string.back);
        }
        initalize();
    }

    public Header(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initalize();
    }

    /**
     * The cast requires the header's context to be an Activity; any other context throws
     * ClassCastException on tap.
     */
    private final View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity)getContext()).finish();
        }
    };

    private void initalize() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_header, this);

        // skip view setup in the layout preview
        if (isInEditMode()) {
            return;
        }

        headerTextView = (TextView) findViewById(R.id.textView_headerText);
        headerTextView.setText(_title);
        final TextView backButtonText = (TextView) findViewById(R.id.back_button_text);
        backButtonText.setText(_backButtonTitle);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/pakenham.ttf");
        headerTextView.setTypeface(font);
        final View logoView = findViewById(R.id.logo_icon);
        final View backButton = findViewById(R.id.back_button);
        // Logo and back button exclude each other: one is VISIBLE, the other GONE, so the hidden
        // one takes no space.
        if (_showBackButton) {
            logoView.setVisibility(GONE);
            backButton.setVisibility(VISIBLE);
            backButton.setOnClickListener(backClickListener);
            final TextView textView = (TextView) backButton.findViewById(R.id.back_button_text);
            textView.setTypeface(font);
        } else {
            logoView.setVisibility(VISIBLE);
            backButton.setVisibility(GONE);
        }
    }

    /**
     * Declared down here but assigned by the constructor before initalize reads it, because field
     * initializers and constructor code run first.
     */
    private CharSequence _title;

    public void setTitle(CharSequence title) {
        _title = title;
        headerTextView.setText(_title);
    }
}
