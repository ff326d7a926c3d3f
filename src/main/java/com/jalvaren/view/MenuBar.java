/*
 * Inflates a bar of four menu buttons, each of which starts an activity through an action string
 * from Constants. initalize wires every button through setUpButton, which gives it the bundled
 * custom font and a click handler bound to its action. In the layout preview this wiring is
 * skipped, so buttons there have no listeners or font.
 */
package com.jalvaren.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvaren.Constants;
import com.jalvaren.R;

public class MenuBar extends RelativeLayout {

    int _selected;

    public MenuBar(Context context) {
        super(context);
        initalize();
    }

    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
    }

    public MenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initalize();
    }

    private void setUpButton(int id, String action) {
        // The id must name a Button in the inflated menubar layout, or the lookup returns null or
        // the cast fails.
        Button b = (Button) findViewById(id);
        b.setOnClickListener(new OnButtonClickedHandler(action));
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/pakenham.ttf");
        b.setTypeface(font);
    }

    private void initalize() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_menubar, this);

        // skip button setup in the layout preview
        if (isInEditMode()) {
            return;
        }

        setUpButton(R.id.button_addMenuButton, Constants.Actions.ADD_TRIP_ACTION);
        setUpButton(R.id.button_yourTripsMenuButton, Constants.Actions.SHOW_TRIPS_ACTION);
        setUpButton(R.id.button_chatMenuButton, Constants.Actions.LIST_CHATS_ACTION);
        setUpButton(R.id.button_settingsMenuButton, Constants.Actions.SETTINGS_ACTION);
    }

    /**
     * An inner class so onClick can reach the enclosing view's context; each instance holds one
     * fixed action.
     */
    private class OnButtonClickedHandler implements OnClickListener {
        String _action;

        private OnButtonClickedHandler(String action) {
            _action = action;
        }

        @Override
        public void onClick(View v) {
            // The intent carries only an action, so the system resolves it to an activity whose
            // intent filter declares that action; if none matches, startActivity throws
            // ActivityNotFoundException.
            getContext().startActivity(new Intent(_action));
        }
    }
}
