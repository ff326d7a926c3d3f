package com.jalvaren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.listadapter.ChatSessionListAdapter;
import com.jalvaren.model.ChatSession;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Displays messages from a chat session.  Expects intent data
 * which is the URL chatUrl of the chat.
 */
public class ChatSessionActivity extends JalvarenActivitySupport
{
	/**
	 * TAG for logging.
	 */
	private static final String LOGTAG = "ChatSessionActivity";

	/**
	 * The list view displaying chat messages.
	 */
	@InjectView(R.id.listView_chatMessages)
	private ListView _messagesListView;

	/**
	 * The edit text for entry of new messages.
	 */
	@InjectView(R.id.editText_chatEntry)
	private EditText _chatEntryEditText;

	/**
	 * The button for sending new chat messages.
	 */
	@InjectView(R.id.button_send)
	private Button _sendButton;

	/**
	 * List adapter to display chat messages.
	 */
    private ChatSessionListAdapter _adapter;

    /**
     * Whether the activity is currently paused.
     */
    private boolean _paused;

    /**
     * Handler used for posting delayed actions to refresh messages.
     */
    Handler _handler = new Handler();

	/**
	 * Used to update the list of chat messages in the
	 * activity when a message has been successfully
	 * sent.
	 */
	private JalvarenDelegate.ActionCompleteHandler<ChatSession> onChatMessageSent = new JalvarenDelegate.ActionCompleteHandler<ChatSession>()
	{
		@Override
		public void onComplete(final boolean success, final ChatSession result)
		{
			// Only the list is updated; the polling loop already running schedules the next poll.
			updateUiWithChatSession(success, result);

			// re-enable edit text and send button.
			runOnUiThread(new Runnable()
	        {
	            // Both controls are re-enabled on failure too; the typed text is only cleared when
	            // the send succeeded, so it can be retried.
	            public void run ()
	            {
	            	if( success )
	            		_chatEntryEditText.setText("");

            		_chatEntryEditText.setEnabled(true);
            		_sendButton.setEnabled(true);
	            }
	        });

		}
	};

	/**
	 * Manual refresh uses this handler so it does not schedule another poll on top of the cycle
	 * already running.
	 */
	private JalvarenDelegate.ActionCompleteHandler<ChatSession> onChatsUpdatedFromButtonClick = new JalvarenDelegate.ActionCompleteHandler<ChatSession>() {
		public void onComplete(boolean success, ChatSession result) {
			updateUiWithChatSession(success, result);
		};
	};

    /**
     * Each completed fetch posts the next one, forming the polling loop; the loop stops only when
     * a completion arrives while paused.
     */
    private JalvarenDelegate.ActionCompleteHandler<ChatSession> onChatsUpdated = new JalvarenDelegate.ActionCompleteHandler<ChatSession>() {
		public void onComplete(boolean success, ChatSession result) {
			updateUiWithChatSession(success, result);

			// refresh activity in 3 secs (unless we have been paused).
			if( !_paused )
			{
				// Posted even on failure, so a lost connection keeps retrying every 3000 ms.
				_handler.postDelayed(_updateChats, 3000L);
			}
		};
	};

	/**
	 * Delegate callbacks may arrive off the UI thread, so all view changes are posted to it.
	 */
	private void updateUiWithChatSession(final boolean success, final ChatSession result)
	{
		runOnUiThread(new Runnable() {
            public void run()
            {
            	if( !success )
            	{
            		Toast.makeText(_context, R.string.message_errorConnecting, Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		// _currentChat is only set on success; Send waits for the first successful
            		// fetch.
            		_currentChat = result;
            		_adapter.setChats(result.getChats());

            		// Scrolls to the newest message; skipped when empty because setSelection(-1)
            		// has no valid row.
            		if(result.getChats().size()>0)
            			_messagesListView.setSelection(result.getChats().size()-1);
            	}

                // Runs on both success and failure so the spinner never stays on.
                stopProgressUpdate();
            }
        });
	};

    /**
     * The chat session that this activity is displaying.
     */
	private ChatSession _currentChat;

	/**
	 * The preferences to use for the application.
	 */
	@Inject protected SharedPreferences _preferences;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_session);

        _sendButton.setOnClickListener(onSendButtonPressed);

        _adapter = new ChatSessionListAdapter(_context, _delegate.getUsername());
        _messagesListView.setAdapter(_adapter);
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// start the chat refresh cycle.
		_paused = false;
    	// If a fetch is still in flight after a quick pause and resume, its completion already
    	// restarts the loop, so posting again would run two loops. A poll still due from before the
    	// pause is dropped for the same reason.
    	if(!isUpdateInProgress()) {
    		_handler.removeCallbacks(_updateChats);
			_handler.post(_updateChats);
    	}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	_paused = true;
    }

    /**
     * Supports refresh by updating chat messages.
     */
	@Override
	protected boolean supportsRefresh() {
		return true;
	}

    @Override
    protected void doRefresh() {
        Log.d(LOGTAG, "User hit refresh, updating chats..");
        
        // implement manual refresh.
        if(!isUpdateInProgress())
		{
			_handler.post(new Runnable() {				
				@Override
				public void run() {
	                startProgressUpdate();
	                loginUser(new Runnable(){
	                	public void run(){
	                        // The chat path comes from the intent data URI, so the activity needs
	                        // that data to refresh.
	                        _delegate.getChat(getIntent().getData().getPath(), onChatsUpdatedFromButtonClick, getApplicationContext());
	                	}
	                });				
				}
			});
		}
    }

	private View.OnClickListener onSendButtonPressed = new View.OnClickListener() {

		public void onClick(View clickedView) {
			// initiate send of chat message.

			// The link for adding a message comes with the first fetched chat; until then nothing
			// is sent and the typed text stays.
			if (_currentChat == null) {
				Toast.makeText(_context, R.string.message_errorConnecting, Toast.LENGTH_SHORT).show();
				return;
			}

        	// show spinner
            startProgressUpdate();

            // disable edit box while sending.
            _chatEntryEditText.setEnabled(false);
            _sendButton.setEnabled(false);

            loginUser(new Runnable(){
            	public void run(){
                    // The current text is read at send time inside the login callback; the entry
                    // field is disabled meanwhile so it cannot change.
                    _delegate.sendChat(_currentChat.getAddUrl(), _chatEntryEditText.getText().toString(), onChatMessageSent, getApplicationContext());
            	}
            });
		}
	};

	Runnable _updateChats = new Runnable() {
		public void run() {

			// show spinner
            startProgressUpdate();
            loginUser(new Runnable(){
            	public void run(){
                    _delegate.getChat(getIntent().getData().getPath(), onChatsUpdated, getApplicationContext());
            	}
            });
		};
	};
}
