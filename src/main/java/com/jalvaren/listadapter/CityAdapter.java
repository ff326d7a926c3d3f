/*
 * Supplies city name strings for an auto-complete field. The List constructor fixes the row layout
 * to city_list_item with item_name as its text view; every other constructor passes its arguments
 * unchanged to ArrayAdapter.
 */
package com.jalvaren.listadapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalvaren.R;

import java.util.List;

/**
 * Adapter for city auto complete
 */
public class CityAdapter extends ArrayAdapter<String> {
    /**
     * The list's strings become the suggestions, shown in the item_name view.
     */
    public CityAdapter(Context context, List<String> objects) {
        super(context, R.layout.city_list_item, R.id.item_name, objects);
    }

    public CityAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public CityAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public CityAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
    }

    public CityAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CityAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    public CityAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
