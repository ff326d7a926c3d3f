/*
 * Lets the user pick a city and returns it as the EXTRA_CITY result. The list appears at once from
 * a copy cached in shared preferences, if there is one. Meanwhile a background task fetches the
 * XML city list, caches it and swaps in a fresh adapter. The refresh button repeats that fetch,
 * and text in the search box filters whichever adapter is current.
 */
package com.jalvaren.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.listadapter.CityAdapter;
import com.jalvaren.util.RestClient;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.activity.RoboListActivity;
import roboguice.inject.InjectView;

public class SelectCityActivity extends RoboListActivity {
    @InjectView(R.id.search)
    private EditText _search;

    @InjectView(R.id.refresh)
    private Button _refresh;

    @Inject
    protected SharedPreferences _preferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_select_city);

        // Filtering as user types
        _search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The adapter may not exist yet while the first fetch runs; the text typed by then
                // is applied once the fresh list arrives.
                if (s != null) {
                    CityAdapter adapter = (CityAdapter) getListAdapter();
                    if (adapter != null) {
                        Filter filter = adapter.getFilter();
                        if (filter != null) {
                            filter.filter(s.toString());
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        _refresh.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadCities(true);
            }
        });

        loadCities(true);
    }

    /**
     * Cities are cached as one string joined with "##". A progress dialog covers the fetch when
     * forced or when there is no cache; both callers here pass true.
     */
    private void loadCities(final boolean forceShowProgressDialog) {
        String citiesAsString = _preferences.getString(Constants.SettingsKeys.CITIES, null);
        final boolean showProgressDialog = forceShowProgressDialog || citiesAsString == null;

        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (showProgressDialog) {
                    mProgressDialog = ProgressDialog.show(SelectCityActivity.this, null, getString(R.string.loading_cities));
                }
            }

            @Override
            protected void onPostExecute(List<String> cities) {
                super.onPostExecute(cities);

                // Any exception from dismiss is only logged, so the new list is still shown.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), "Error dismissing dialog");
                }

                // A null list means the fetch or the cache write failed, and whatever list is on
                // screen stays.
                if (cities != null) {
                    CityAdapter adapter = new CityAdapter(SelectCityActivity.this, cities);
                    setListAdapter(adapter);
                    // The search text typed while the cities loaded filters the new list too.
                    adapter.getFilter().filter(_search.getText().toString());
                }
            }

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> cities = null;
                try {
                    cities = retrieveCities();

                    // Joining ["A", "B"] gives "A##B##"; cutting the last two characters stores
                    // "A##B".
                    StringBuilder citiesBuilder = new StringBuilder(8 * 1024);
                    for (String city : cities) {
                        citiesBuilder.append(city).append("##");
                    }
                    String citiesAsString = citiesBuilder.toString();
                    _preferences.edit().putString(Constants.SettingsKeys.CITIES, citiesAsString.substring(0, citiesAsString.length() - 2)).commit();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error loading cities", e);
                    cities = null;
                }

                return cities;
            }
        };
        task.execute((Void[]) null);

        // The cached list is set right after the task starts and is replaced when the task
        // delivers.
        if (citiesAsString != null) {
            setListAdapter(new CityAdapter(this, Arrays.asList(citiesAsString.split("##"))));
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The result is the text of the tapped row, taken from the current adapter.
        setResult(RESULT_OK, new Intent().putExtra(Constants.Extras.EXTRA_CITY, getListAdapter().getItem(position).toString()));
        finish();
    }


    /**
     * Fetches the list with a GET and parses it with SAX listeners, adding the text of each city
     * child of the root cities element in document order. A failed request throws, and
     * doInBackground turns that into a null result.
     */
    private List<String> retrieveCities() throws Exception {
        final List<String> cities = new ArrayList<String>();

        RootElement root = new RootElement("cities");
        Element city = root.getChild("city");
        city.setEndTextElementListener(new EndTextElementListener() {
            public void end(String city) {
                cities.add(city);
            }
        });

        RestClient client = new RestClient("https://www.taxipool.example/cities.xml", RestClient.RequestMethod.GET);
        if (client.execute(getApplicationContext())) {
            Xml.parse(client.getResponse(), root.getContentHandler());
        } else {
            throw new Exception("Failed to retrieve cities");
        }
        return cities;
    }
}
