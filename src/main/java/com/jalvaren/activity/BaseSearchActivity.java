/*
 * Holds the submit flow for trip forms: performSearch checks the form, builds a Trip, makes sure
 * the user is logged in, then posts the trip through the delegate. On success it opens the trips
 * list, clears the form and finishes; in either case it shows a toast. Subclasses supply the form
 * logic through the three abstract methods.
 */
package com.jalvaren.activity;

import android.content.Intent;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.model.Trip;
import com.jalvaren.model.UserTripsResponse;

public abstract class BaseSearchActivity extends JalvarenActivitySupport {

    protected void performSearch()
    {
        if (!isUpdateInProgress())
        {
            // Counter trace when already logged in: this start makes it 1, loginUser raises it to
            // 2 and drops it back to 1 after posting, and onRidePosted brings it to 0.
            startProgressUpdate();

            if (validateSearchForm()) {
                // The Trip is built before login, so it holds the form values as they were when
                // the button was pressed.
                final Trip trip = createTrip();

                loginUser(new Runnable() {
                    @Override
                    public void run() {
                        _delegate.postTrip(trip, onRidePosted, getApplicationContext());
                    }
                });

            } else {
                // Undoes the start above, because nothing else will run on a form that fails
                // validation.
                stopProgressUpdate();
            }
        }
    }

    private JalvarenDelegate.ActionCompleteHandler<UserTripsResponse> onRidePosted = new JalvarenDelegate.ActionCompleteHandler<UserTripsResponse>() {
        @Override
        public void onComplete(final boolean success, final UserTripsResponse result) {
            // Posted to the UI thread because it touches views, shows toasts and starts
            // activities.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgressUpdate();
                    CharSequence message = getText(R.string.message_errorConnecting);

                    if (success) {
                        message = getText(R.string.message_tripSaved);
                        startActivity(new Intent(Constants.Actions.SHOW_TRIPS_ACTION).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                        // Clears the saved draft before finish() so that reopening the form starts
                        // empty.
                        clearFields();
                        finish();
                    }

                    Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    protected abstract Trip createTrip();
    protected abstract boolean validateSearchForm();
    protected abstract void clearFields();
}
