/*
 * Lists the user's own trips, refetched after login on every resume and refresh. A null or empty
 * result hides the list and shows instructions with clickable links instead. A long-press offers
 * removal, which asks the delegate to delete the trip and reports back through the same trips
 * callback. Tapping a trip that has matches opens its matches screen.
 */
package com.jalvaren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.listadapter.TripListAdapter;
import com.jalvaren.model.UserTrip;
import com.jalvaren.model.UserTripsResponse;

import roboguice.inject.InjectView;

/**
 * Displays a list of trips for a user.
 */
public class ListUserTripsActivity extends BaseTripListActivity
{
	/**
	 * Context menu item for deleting trips.
	 */
    private static final int CONTEXTMENU_DELETE = 1;

	/**
	 * The view for displaying no searches text
	 */
	@InjectView(R.id.textView_noSearchesInstructions)
	protected TextView _noSearchesText;

	/**
	 * List adapter for trips.
	 */
	private TripListAdapter _listAdapter;

    @Override
    public TripListAdapter getListAdapter()
    {
        return _listAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setup list.
        _listAdapter = new TripListAdapter(_context);
        _listView.setAdapter(_listAdapter);

        // need to configure context menus for list view.
        _listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        _listView.setOnItemClickListener(onItemClicked);

        // LinkMovementMethod lets links inside the instructions text respond to taps.
        _noSearchesText.setMovementMethod(LinkMovementMethod.getInstance());
    }

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	private void updateList() {
		if(!isUpdateInProgress())
		{
			loginUser(new Runnable(){
				public void run(){
			        startProgressUpdate();

			        _delegate.getUserTrips(onSearchTripsComplete, getApplicationContext());
				}
			});
		}
	}

	@Override
    protected void onTripsUpdated(UserTripsResponse userTripsResponse) {
        // Either a null response or zero trips swaps in the instructions; any trip at all restores
        // the list.
        if (userTripsResponse == null || userTripsResponse.getTrips().size() == 0) {
        	// show no trips message instead of list.
        	_listView.setVisibility(View.GONE);
        	_noSearchesText.setVisibility(View.VISIBLE);
        } else {
        	_listView.setVisibility(View.VISIBLE);
        	_noSearchesText.setVisibility(View.GONE);
        }
    }

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
		public void onCreateContextMenu(ContextMenu menu, View clickedView, ContextMenu.ContextMenuInfo menuInfo) {
			// A single item, id CONTEXTMENU_DELETE, in group 0 with order 0.
			menu.add(0, CONTEXTMENU_DELETE, 0, "Remove");
		}
    };

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter, so the trip is the row that was long-pressed.
        UserTrip selectedTrip = (UserTrip)_listAdapter.getItem(info.position);

        boolean result = false;

        switch(item.getItemId())
        {
            case CONTEXTMENU_DELETE:

                startProgressUpdate();
                // Deletion reuses onSearchTripsComplete, the handler the trip fetch uses, and
                // skips the login step that updateList performs.
                _delegate.deleteTrip(selectedTrip, onSearchTripsComplete, getApplicationContext());

                result = true;
                break;
            default:
                // Any other item id falls through to the default handling.
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }
    
    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> clickedAdapterView, View clickedItemView, int position, long id)
		{
			UserTrip selected = (UserTrip) _listAdapter.getItem(position);
			// Trips without matches ignore the tap; others open SHOW_MATCHES_ACTION with the match
			// URL as the path of a jalvaren URI.
			if(selected.hasMatches())
			{
				Intent intent = new Intent(Constants.Actions.SHOW_MATCHES_ACTION, Uri.parse("jalvaren://"+selected.getMatchUrl()));

				startActivity(intent);
			}
		}
    };

	@Override
	protected boolean supportsRefresh() {
		return true;
	}

	@Override
	protected void doRefresh() {
		super.doRefresh();
		updateList();
	}
}
