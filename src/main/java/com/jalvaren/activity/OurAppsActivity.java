/*
 * Lists other apps by display name and sends a tap to that app's store page. Each enum constant
 * pairs a display name with a package name. The list shows the names in declaration order, and a
 * click maps the row text back to its constant with a linear search.
 */
package com.jalvaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvaren.R;
import com.jalvaren.util.ApplicationUtils;
import com.jalvaren.view.Header;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OurAppsActivity extends JalvarenActivitySupport {
    private enum OurAppsItem {
        CardSwapp("Card Swapp", "com.biztoqr.biztoqrlite"),
        Help911("911 Help SMS", "com.jalvaren.help911"),
        RingMe("RingMe Lost Phone", "com.cabmatchllc.ringme"),
        Fix311("Fix 311", "com.fix311"),
        GotEventz("Got Eventz", "com.jalvaren.apps.goteventz"),
        GenderZoo("Gender Zoo", "com.genderzoo");

        private final String name;
        private String packageName;

        OurAppsItem(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        /**
         * Names come out in enum declaration order, which becomes the row order of the list.
         */
        public static List<String> getNames() {
            List<String> result = new ArrayList<String>();

            for (OurAppsItem ourAppsItem : values()) {
                result.add(ourAppsItem.name);
            }

            return result;
        }

        public String getName() {
            return name;
        }

        /**
         * Scans the constants for an exact display-name match; returns null when none matches.
         */
        public static OurAppsItem findByName(String name) {
            for(OurAppsItem item : OurAppsItem.values()) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
            return null;
        }
    }


    private AdapterView.OnItemClickListener _onItemClicked = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row text is a display name, because the adapter is built from getNames, so
            // findByName resolves it to the constant behind that row.
            String listItem = parent.getItemAtPosition(position).toString();

            OurAppsItem item = OurAppsItem.findByName(listItem);
            ApplicationUtils.openPackageInPlayStore(OurAppsActivity.this, item.packageName);
        }
    };

    @InjectView(R.id.listView_settings)
    protected ListView _settingsListView;

    @InjectView(R.id.header)
    protected Header header;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);

        header.setTitle(getString(R.string.our_apps));

        // Rows use the shared simple row layout, with each name placed in item_name.
        _settingsListView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_row, R.id.item_name, OurAppsItem.getNames()));
        _settingsListView.setOnItemClickListener(_onItemClicked);
    }
}
