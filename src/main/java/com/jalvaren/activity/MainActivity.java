/*
 * Shows the home screen: a list of city names from resources, where a tap opens a search for that
 * city or, from the last row, the add-trip screen, plus a share-by-email button. On each resume it
 * marks the app as loaded. When no username is stored and it is the first load, it shows a dialog
 * asking the user to log in first.
 */
package com.jalvaren.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.listadapter.CityAdapter;
import com.jalvaren.util.ApplicationUtils;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class MainActivity extends JalvarenActivitySupport {

    @Inject
    protected SharedPreferences _preferences;

    @InjectView(R.id.listView_cities)
    private ListView _citiesListView;

    @InjectView(R.id.share_button)
    private Button shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_screen);

        String[] cities = getResources().getStringArray(R.array.main_screen_cities);
        ListAdapter adapter =  new CityAdapter(this,
                R.layout.simple_list_row, R.id.item_name, cities);
        _citiesListView.setAdapter(adapter);
        _citiesListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the add-trip entry; every other position indexes city_codes, so
                // that array must line up with main_screen_cities minus its last item. With 5
                // rows, positions 0 to 3 open a search and 4 opens AddTripActivity.
                if (position + 1 < parent.getCount()) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra(Constants.Extras.EXTRA_CITY, getResources().getStringArray(R.array.city_codes)[position]);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MainActivity.this, AddTripActivity.class));
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.sendEmail(getString(R.string.share_email_subject), getString(R.string.share_email_text),
                        getString(R.string.email_app), null, MainActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored username means someone has logged in before, so no prompt is needed and the app
        // is just marked as loaded.
        if (_preferences.contains(Constants.SettingsKeys.USERNAME)) {
            ApplicationUtils.appLoaded(getApplicationContext());
        } else if (ApplicationUtils.isFirstTimeAppLoad(getApplicationContext())) {
            // Marked before the dialog so the prompt appears on the first load only.
            ApplicationUtils.appLoaded(getApplicationContext());

            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.login_first)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    protected int getAdMobId() {
        return R.string.id_admob_main;
    }

}
