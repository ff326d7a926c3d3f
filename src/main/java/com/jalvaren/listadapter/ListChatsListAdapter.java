/*
 * Shows two fixed groups, recent and requested chats, in an expandable list. Each group is backed
 * by its own TripMatchListAdapter, which supplies the child rows. setChatResponse fills group 0
 * with active chats and group 1 with requested chats, taking the UserTrip from each ChatMatch. A
 * group with no entries still shows one placeholder row.
 */
package com.jalvaren.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.model.ChatMatch;
import com.jalvaren.model.ListChatsResponse;
import com.jalvaren.model.UserTrip;

import java.util.ArrayList;
import java.util.List;

public class ListChatsListAdapter extends BaseExpandableListAdapter {
    /**
     * The index of each title must match the adapter index that setChatResponse fills: 0 active, 1
     * requested.
     */
    String[] _groups = new String[] { "Recent Chats", "Requested Chats"};
    private TripMatchListAdapter[] _groupAdapters;
    private Context _context;

    public ListChatsListAdapter(Context context) {
        _context = context;
        _groupAdapters = new TripMatchListAdapter[] {
            new TripMatchListAdapter(_context),
            new TripMatchListAdapter(_context)
        };
    }

    @Override
    public int getGroupCount() {
        return _groups.length;
    }

    /**
     * A group with 0 matches reports 1 child, and getChildView draws that child as the
     * placeholder.
     */
    @Override
    public int getChildrenCount(int i) {
        // n-th list of matches, or a single placeholder row if it has no matches
        return Math.max(_groupAdapters[i].getCount(), 1);
    }

    @Override
    public Object getGroup(int i) {
        return _groups[i];
    }

    @Override
    public Object getChild(int n, int i) {
        // n -> n-th list of matches, i -> i-th match
        return _groupAdapters[n].getItem(i);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    /**
     * The id is only the position inside its group, so groups repeat the same ids; hasStableIds
     * reports false.
     */
    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        View result = view;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            // The header layout's root must be a TextView, because of the cast on the next line.
            result = inflater.inflate(R.layout.layout_expandable_list_header_row, null);
        }
        ((TextView) result).setText(getGroup(i).toString());
        return result;
    }

    @Override
    public View getChildView(int n, int i, boolean b, View view, ViewGroup viewGroup) {
        // n -> n-th list of matches, i -> i-th match
        if (_groupAdapters[n].getCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            return inflater.inflate(R.layout.layout_simple_row, null);
        }
        // A null convertView is passed, so the match adapter inflates a new row each time and the
        // offered view is not reused.
        return _groupAdapters[n].getView(i, null, viewGroup);
    }

    /**
     * For an empty group, the placeholder at position 0 fails 0 > 0, so it can't be selected.
     */
    @Override
    public boolean isChildSelectable(int n, int i) {
        // n -> n-th list of matches, i -> i-th match
        return _groupAdapters[n].getCount() > i;
    }

    public void setChatResponse(ListChatsResponse response) {
        _groupAdapters[0].setTrips(getTripsFromChatMatch(response.getActiveChats()));
        _groupAdapters[1].setTrips(getTripsFromChatMatch(response.getRequestedChats()));
        notifyDataSetChanged();
    }

    private List<UserTrip> getTripsFromChatMatch(List<ChatMatch> chats) {
        List<UserTrip> trips = new ArrayList<UserTrip>();
        for (ChatMatch chatMatch : chats) {
            trips.add(chatMatch.getUserTrip());
        }
        return trips;
    }
}
