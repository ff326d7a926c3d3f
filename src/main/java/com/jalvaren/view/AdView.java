/*
 * Renders an ad as a two-line banner from a layout resource and, when tapped, opens a web address
 * with a view intent. setAd fills both text lines and keeps the ad so the click handler can read
 * its address later.
 */
package com.jalvaren.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.model.Ad;
import com.google.inject.Inject;

public class AdView extends RelativeLayout {

    @Inject
    protected Ad _ad;

    public AdView(Context context) {
        super(context);
        initalize();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
    }

    private void initalize() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_ad, this);
        // The listener is attached once; it reads the current ad at click time, so later setAd
        // calls take effect without re-registering.
        setOnClickListener(_onAdClicked);
    }

    public void setAd(Ad ad) {
        _ad = ad;
        TextView topLine = (TextView) findViewById(R.id.textView_adTopText);
        topLine.setText(ad.getTopLine());
        TextView bottomLine = (TextView) findViewById(R.id.textView_adBottomText);
        bottomLine.setText(ad.getBottomLine());
    }

    private OnClickListener _onAdClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "http://www.taxipartner.example/mobile.html";
            // Uses the fixed fallback address when no ad is set or the ad has no address.
            if (_ad != null && _ad.getUrl() != null) {
                url = _ad.getUrl();
            }
            Uri adUrl = Uri.parse(url);
            // ACTION_VIEW with a parsed URI lets the system pick the handling app, usually a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, adUrl);
            getContext().startActivity(intent);
        }
    };
}
