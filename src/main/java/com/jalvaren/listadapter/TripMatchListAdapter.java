/*
 * Draws rows for trips that matched the user's trip, starting from the parent's trip row and then
 * changing it. Each row shows the other user's name with a short gender tag, always shows the more
 * arrow and the tap-to-chat hint, and hides the matches message. Location, comments and user info
 * are shown in red.
 */
package com.jalvaren.listadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.model.UserTrip;

public class TripMatchListAdapter extends TripListAdapter {
    public TripMatchListAdapter(Context context) {
        super(context);
    }

    /**
     * Same results as the parent's versions, read from the inherited _trips list.
     */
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

        // The parent fills the shared fields and sets visibility from hasMatches; the calls below
        // must come after it so they overwrite those settings.
        View result = super.getView(i, view, viewGroup);
        // The parent never touches this view, so it is made visible here.
        TextView userName = (TextView) result.findViewById(R.id.textView_userInfo);
        userName.setVisibility(View.VISIBLE);

        // A trip by user "ana" with short gender "F" shows "User: ana (F)".
        userName.setText("User: " + trip.getUsername() + " (" + trip.getGenderShort() + ")");
        result.findViewById(R.id.imageView_more).setVisibility(View.VISIBLE);
        result.findViewById(R.id.textView_matchesFound).setVisibility(View.GONE);
        result.findViewById(R.id.hint).setVisibility(View.VISIBLE);
        ((TextView) result.findViewById(R.id.hint)).setText(R.string.tap_to_chat);

        ((TextView) result.findViewById(R.id.textView_locationInfo)).setTextColor(result.
                getResources().getColor(R.color.red));
        // The location text and comments are set again, turned red and made visible, which
        // reverses the parent's hidden comments.
        result.findViewById(R.id.textView_locationInfo).setVisibility(View.VISIBLE);
        ((TextView) result.findViewById(R.id.textView_locationInfo)).
                setText("Location: " + trip.getHotel());
        ((TextView) result.findViewById(R.id.textView_comments)).setText("Info: " + trip.getComments());
        ((TextView) result.findViewById(R.id.textView_comments)).
                setTextColor(result.getResources().getColor(R.color.red));
        result.findViewById(R.id.textView_comments).setVisibility(View.VISIBLE);
        ((TextView) result.findViewById(R.id.textView_userInfo)).
                setTextColor(result.getResources().getColor(R.color.red));
        return result;
    }
}
