/*
 * Shows the user's chats in an expandable list with two groups, refetched through the delegate
 * after login on every resume and every manual refresh. A successful response is stored and handed
 * to the adapter. A click on a child looks the row up in the stored response and opens the chat
 * screen with that chat's URL.
 */
package com.jalvaren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.listadapter.ListChatsListAdapter;
import com.jalvaren.model.ListChatsResponse;

import roboguice.inject.InjectView;

public class ListChatsActivity extends JalvarenActivitySupport
{
    private ExpandableListView.OnChildClickListener _onChildClicked = new ExpandableListView.OnChildClickListener()
    {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            String chatUrl = null;

            // Group 0 maps to active chats and group 1 to requested chats; a null list, a position
            // past its end, or any other group returns false so the click is not consumed.
            if(groupPosition == 0 && _lastResult.getActiveChats() != null && _lastResult.getActiveChats().size() > childPosition)
            	chatUrl = _lastResult.getActiveChats().get(childPosition).getChatUrl();
            else if(groupPosition == 1 && _lastResult.getRequestedChats() != null && _lastResult.getRequestedChats().size() > childPosition)
            	chatUrl = _lastResult.getRequestedChats().get(childPosition).getChatUrl();
            else
            	return false;

            // The chat URL is placed in a jalvaren URI whose path the chat screen reads back.
            Intent intent = new Intent(Constants.Actions.CHAT, Uri.parse("jalvaren://"+chatUrl));
            startActivity(intent);

            return true;
        }
    };


	@InjectView(R.id.listView_chats)
	private ExpandableListView _listView;

    /**
     * List adapter to display list information.
     */
    private ListChatsListAdapter _listAdapter;

    /**
     * Last chats result found for user. May be null.
     */
    private ListChatsResponse _lastResult;

	/**
	 * Used to update the list in the activity when chats are updated.
	 */
	private JalvarenDelegate.ActionCompleteHandler<ListChatsResponse> onChatsUpdated = new JalvarenDelegate.ActionCompleteHandler<ListChatsResponse>()
	{
		@Override
		public void onComplete(final boolean success, final ListChatsResponse result)
		{
			runOnUiThread(new Runnable()
	        {
	            public void run ()
	            {
	            	// The spinner stops whether or not the fetch succeeded.
	            	stopProgressUpdate();
	            	if (success) {
	            		// A failed fetch keeps the previous response, so clicks still resolve
	            		// against the rows currently shown.
	            		_lastResult = result;
	            		_listAdapter.setChatResponse(result);
	            	}
	            }
	        });
		}
	};

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_chats);

        _listAdapter = new ListChatsListAdapter(this);
        _listView.setAdapter(_listAdapter);
        // Both groups start expanded.
        _listView.expandGroup(0);
        _listView.expandGroup(1);
        _listView.setOnChildClickListener(_onChildClicked);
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

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	private void updateList() {
		// Nothing starts while isUpdateInProgress reports an update; the spinner starts before
		// login, and the chat list is requested only once loginUser runs its callback.
		if(!isUpdateInProgress())
		{
			startProgressUpdate();
			loginUser(new Runnable(){
				public void run(){
					_delegate.listChats(onChatsUpdated, getApplicationContext());
				}
			});
		}
	}
}
