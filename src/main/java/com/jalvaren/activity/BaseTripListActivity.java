/*
 * Base for screens that list trips: it sets the shared list layout and supplies
 * onSearchTripsComplete for the delegate to call. On the UI thread, that handler either shows a
 * connection error or calls the onTripsUpdated hook and passes the trips to the subclass's
 * adapter.
 */
package com.jalvaren.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.listadapter.TripListAdapter;
import com.jalvaren.model.UserTripsResponse;

import roboguice.inject.InjectView;

public abstract class BaseTripListActivity extends JalvarenActivitySupport {

    @InjectView(R.id.listView_trips)
    protected ListView _listView;
    @InjectView(R.id.textView_headerText)
    protected TextView _headerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_rides);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Empty by default; on success it runs before the adapter gets the new trips, so overrides see
     * the response first.
     */
    protected void onTripsUpdated(final UserTripsResponse userTripsResponse)
    {

    }

    protected JalvarenDelegate.ActionCompleteHandler<UserTripsResponse> onSearchTripsComplete = new JalvarenDelegate.ActionCompleteHandler<UserTripsResponse>() {
        @Override
        public void onComplete(final boolean success, final UserTripsResponse userTripsResponse) {
            BaseTripListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!success) {
                        Toast.makeText(_context, R.string.message_errorConnecting, Toast.LENGTH_SHORT).show();
                    } else {
                        onTripsUpdated(userTripsResponse);
                        getListAdapter().setTrips(userTripsResponse.getTrips());
                    }

                    // Runs on both the success and failure paths, so every completion drops the
                    // progress counter by one.
                    stopProgressUpdate();
                }
            });
        }
    };

    public abstract TripListAdapter getListAdapter();
}
