/*
 * Shows the user's trips, one layout_ride_row per trip, with airport, city, hotel and time. The
 * comments text is filled in but hidden. The matches message always shows, and the more arrow and
 * hint appear only when the trip has matches. TripMatchListAdapter extends this class, builds its
 * rows through this getView and then changes them.
 */
package com.jalvaren.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.model.UserTrip;

import java.util.ArrayList;
import java.util.List;

public class TripListAdapter extends BaseAdapter {
    /**
     * Package-private so TripMatchListAdapter can read it; setTrips replaces it.
     */
    List<UserTrip> _trips = new ArrayList<UserTrip>();
    private Context _context;

    public TripListAdapter(Context context) {
        _context = context;
    }

    @Override
    public int getCount() {
        return _trips.size();
    }

    @Override
    public Object getItem(int i) {
        return _trips.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UserTrip trip = _trips.get(i);

        View result = view;
        // A recycled row is reused, so every visibility below is set on each call.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            result = inflater.inflate(R.layout.layout_ride_row, null);
        }
        ((TextView) result.findViewById(R.id.textView_fromInfo)).setText("From: " + trip.getAirport());
        ((TextView) result.findViewById(R.id.textView_toInfo)).setText("To: " + trip.getCity());
        ((TextView) result.findViewById(R.id.textView_locationInfo)).setText("Location: " + trip.getHotel());
        ((TextView) result.findViewById(R.id.textView_timeInfo)).setText(trip.getTimeFormattedForDisplay());
        ((TextView) result.findViewById(R.id.textView_comments)).setText("Info: " + trip.getComments());
        // Hidden here after being filled; the match subclass makes it visible again.
        result.findViewById(R.id.textView_comments).setVisibility(View.GONE);
        View matchesFound = result.findViewById(R.id.textView_matchesFound);
        // Set to visible on each call because the match subclass hides this view.
        matchesFound.setVisibility(View.VISIBLE);
        ((TextView) matchesFound).setText(trip.hasMatches() ?
                R.string.message_matchesFound : R.string.message_noMatchesFound);
        result.findViewById(R.id.imageView_more).setVisibility(trip.hasMatches() ?
                View.VISIBLE : View.GONE);
        result.findViewById(R.id.hint).setVisibility(trip.hasMatches() ? View.VISIBLE : View.GONE);
        ((TextView) result.findViewById(R.id.hint)).setText(R.string.tap_to_matches);
        return result;
    }

    public void setTrips(List<UserTrip> trips) {
        _trips = trips;
        // Invalidated rather than changed, so the list rebuilds from the new list as a whole.
        notifyDataSetInvalidated();
    }
}
