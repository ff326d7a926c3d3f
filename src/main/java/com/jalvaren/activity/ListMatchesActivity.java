/*
 * Lists the matches for a trip, fetched from the path of the intent's data, reusing the trip list
 * screen with a matches adapter and header. Each resume or refresh refetches after login, the
 * header shows the match count, and tapping a match opens its chat.
 */
package com.jalvaren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalvaren.Constants;
import com.jalvaren.listadapter.TripListAdapter;
import com.jalvaren.listadapter.TripMatchListAdapter;
import com.jalvaren.model.UserTrip;
import com.jalvaren.model.UserTripsResponse;

/**
 * Displays a list of matches for a trip.  Expects intent data
 * whose path is the URL of the matches.
 */
public class ListMatchesActivity extends BaseTripListActivity
{
	/**
	 * List adapter for matches.
	 */
	private TripListAdapter _listAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _listAdapter = new TripMatchListAdapter(_context);
        _listView.setAdapter(_listAdapter);
        _headerText.setText("Matches");

        _listView.setOnItemClickListener(onItemClicked);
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
			        // Unlike the chats list, the spinner starts inside the login callback rather
			        // than before login.
			        startProgressUpdate();
		            _delegate.getMatches(getIntent().getData().getPath(), onSearchTripsComplete, getApplicationContext());
				}
			});
		}
	}

    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> clickedAdapterView, View clickedItemView, int position, long id)
		{
			// The row is read through getListAdapter, cast to UserTrip, and its chat URL becomes
			// the path of a jalvaren URI.
			Uri chatUri = Uri.parse("jalvaren://"+((UserTrip) getListAdapter().getItem(position)).getChatUrl());
			Intent intent = new Intent(Constants.Actions.CHAT, chatUri);
			startActivity(intent);
		}
    };

    @Override
    public TripListAdapter getListAdapter() {
    	return _listAdapter;
    }

	@Override
	protected void onTripsUpdated(UserTripsResponse userTripsResponse) {
		if (userTripsResponse != null)
		{
			// Null trips count as zero, giving the header "Matches: 0"; a null response leaves the
			// header unchanged.
			int tripCount = userTripsResponse.getTrips() != null ? userTripsResponse.getTrips().size() : 0;
			_headerText.setText("Matches: " + tripCount);
		}
	}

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
