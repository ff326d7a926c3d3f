/*
 * Lists the messages of one chat session, one layout_chat_row per message. A message whose
 * username equals the adapter's username is labelled "You" on a white background; other messages
 * show the sender's name on cab_yellow. setChats swaps in a new list and redraws.
 */
package com.jalvaren.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionListAdapter extends BaseAdapter {
    /**
     * Starts empty, so the list shows nothing until setChats is called.
     */
    List<ChatMessage> _chats = new ArrayList<ChatMessage>();
    private String _username;
    private Context _context;

    public ChatSessionListAdapter(Context context, String username) {
        _username = username;
        _context = context;
    }

    @Override
    public int getCount() {
        return _chats.size();
    }

    @Override
    public Object getItem(int i) {
        return _chats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatMessage chat= _chats.get(i);
        // _username must be non-null, since equals is called on it for every row.
        boolean isFromUser = _username.equals(chat.getUsername());

        View result = view;
        // A recycled row is reused as is; its fields are all set again below.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            result = inflater.inflate(R.layout.layout_chat_row, null);
        }
        result.setBackgroundResource(_username.equals(chat.getUsername()) ? android.R.color.white :
                R.color.cab_yellow);
        ((TextView) result.findViewById(R.id.textView_userName)).
                setText(isFromUser ? "You" : chat.getUsername());
        ((TextView) result.findViewById(R.id.textView_message)).
                setText(chat.getMessage());
        ((TextView) result.findViewById(R.id.textView_time)).
                setText(chat.getTimeString());
        return result;
    }

    public void setChats(List<ChatMessage> chats) {
        _chats = chats;
        // Invalidated rather than changed, so the list rebuilds from the new list as a whole.
        notifyDataSetInvalidated();
    }
}
