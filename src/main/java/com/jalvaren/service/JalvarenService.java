/*
 * Android service that, from creation until destruction, polls the delegate every two minutes for
 * chat requests and user trips. It posts a status-bar notification for each chat or match URL it
 * has not seen before. onCreate posts the polling runnable to a Handler, and the runnable fires
 * both delegate requests and reposts itself while _stopRequested is false. The two completion
 * handlers share a content-provider record of URLs: urlExists checks it before notifying and
 * saveUrl writes it afterward, so a URL already recorded is not notified again. Bound clients
 * reach the service instance through LocalBinder.
 */
package com.jalvaren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.contentprovider.SentStatusMessageContentProvider;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.model.ChatMatch;
import com.jalvaren.model.ListChatsResponse;
import com.jalvaren.model.UserTrip;
import com.jalvaren.model.UserTripsResponse;
import com.google.inject.Inject;

import roboguice.service.RoboService;

public class JalvarenService extends RoboService {

	/**
	 * Fixed notification ids, one per kind: a new chat notification replaces any earlier chat
	 * notification still shown, and likewise for matches.
	 */
	private static final int NOTIFICATION_MATCHES_FOUND = 1;
	private static final int NOTIFICATION_CHAT_REQUESTED = 2;

	@Inject
	protected JalvarenDelegate _delegate;

	/**
	 * Held so the anonymous completion handlers can pass the service as the Context for
	 * notifications and PendingIntents.
	 */
	Context _context = this;

	/**
	 * Created when the service object is built, so it runs posted work on the thread that built
	 * it, the main looper thread for services.
	 */
	Handler _handler = new Handler();

	private NotificationManager _notificationManager;

	/**
	 * Read by the polling runnable before it reschedules itself; once true, the next run does not
	 * post another run.
	 */
	private boolean _stopRequested = false;

	private final IBinder _binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched before the first poll is posted, because the completion handlers call notify on
		// this manager.
		_notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// Starts the poll loop at once rather than after the first two-minute delay.
		_handler.post(_updateJalvarenInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_stopRequested = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	public class LocalBinder extends Binder {
		public JalvarenService getService() {
			// Return this service instance so clients can call public methods
			return JalvarenService.this;
		}
	}

	/**
	 * Polls the chats and user trips, and reschedules itself until the service is stopped.
	 */
	Runnable _updateJalvarenInfo = new Runnable() {

		@Override
		public void run() {
			_delegate.listChats(_onChatsUpdated, getApplicationContext());
			_delegate.getUserTrips(_onUserTripsUpdated, getApplicationContext());
			// 120000 ms is two minutes between polls; the requests in this run are issued before
			// the stop check, so a run that starts after onDestroy still sends them.
			if (!_stopRequested) {
				_handler.postDelayed(this, 120000);
			}
		}
	};

	private JalvarenDelegate.ActionCompleteHandler<ListChatsResponse> _onChatsUpdated = new JalvarenDelegate.ActionCompleteHandler<ListChatsResponse>() {

		@Override
		public void onComplete(boolean success, ListChatsResponse response) {
			// A failed or empty call leaves the URL record untouched, so the same chats are
			// checked again on the next poll.
			if (success && response != null) {
				for (ChatMatch match : response.getRequestedChats()) {
					if (!urlExists(match.getChatUrl())) {
						Notification notification = new Notification(R.drawable.status_message, "Chat Requested",
								System.currentTimeMillis());
						PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, new Intent(Constants.Actions.CHAT,
								Uri.parse("jalvaren://" + match.getChatUrl())), 0);
						notification.setLatestEventInfo(_context, "JalvaRen", match.getUserTrip().getUsername()
								+ " wants to chat!", contentIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						_notificationManager.notify(NOTIFICATION_CHAT_REQUESTED, notification);
						// Recorded only after notify, so a URL is marked as seen exactly when its
						// notification has been posted.
						saveUrl(match.getChatUrl());
					}
				}
			}
		}
	};

	private JalvarenDelegate.ActionCompleteHandler<UserTripsResponse> _onUserTripsUpdated = new JalvarenDelegate.ActionCompleteHandler<UserTripsResponse>() {

		@Override
		public void onComplete(boolean success, UserTripsResponse response) {
			if (success && response != null) {
				for (UserTrip trip : response.getTrips()) {
					// Trips without matches are skipped before the provider query, so only matched
					// trips cost a lookup.
					if (trip.hasMatches() && !urlExists(trip.getMatchUrl())) {
						Notification notification = new Notification(R.drawable.status_message, "Matches Found",
								System.currentTimeMillis());
						PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, new Intent(
								Constants.Actions.SHOW_MATCHES_ACTION, Uri.parse("jalvaren://" + trip.getMatchUrl())), 0);
						notification.setLatestEventInfo(_context, "JalvaRen", "JalvaRen found a match!", contentIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						_notificationManager.notify(NOTIFICATION_MATCHES_FOUND, notification);
						saveUrl(trip.getMatchUrl());
					}
				}
			}
		}
	};

	/**
	 * Checks whether the URL was already recorded through the ContentResolver.
	 */
	private boolean urlExists(String url) {
		// The URL is appended as the last path segment of the provider URI, so the same URL string
		// always maps to the same row lookup.
		Uri uri = Uri.parse(SentStatusMessageContentProvider.CONTENT_URI_STRING + "/" + url);
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		// Any returned row means the URL was saved before, which suppresses a repeat notification.
		boolean rowExists = (c.getCount() > 0);
		c.close();
		return rowExists;
	}

	/**
	 * Records the URL through the ContentResolver.
	 */
	private void saveUrl(String url) {
		ContentValues values = new ContentValues();
		Uri uri = Uri.parse(SentStatusMessageContentProvider.CONTENT_URI_STRING + "/" + url);
		// The ContentValues is empty; the URL travels only in the URI path, which is also what
		// urlExists queries.
		getContentResolver().insert(uri, values);
	}

}
