/*
 * Shows a settings list split into titled sections and turns a tapped row into an action: a
 * dialog, another activity, a browser link or a feedback email. The list adapter holds only the
 * label strings, so the click listener reads the label back and looks up the matching SettingsItem
 * by its text. Labels must therefore stay unique across SettingsItem. Login is started for a
 * result, and a successful login closes this screen.
 */
package com.jalvaren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaren.R;
import com.jalvaren.util.ApplicationUtils;
import com.jalvaren.util.DeviceIdentity;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class SettingsActivity extends JalvarenActivitySupport {

	/**
	 * Request code for the login activity; onActivityResult matches it to decide whether to
	 * finish.
	 */
	private static final int REQUEST_LOGIN = 0;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so each must be distinct.
	 */
	private static final int DIALOG_TERMS_OF_USE = 1;
	private static final int DIALOG_INFO = 2;

	@InjectView(R.id.listView_settings)
	protected ListView _settingsListView;

	/**
	 * The row adapters hold only label strings, so the tapped item is found by its text; text that
	 * matches no item gives null, and no branch runs.
	 */
	private AdapterView.OnItemClickListener _onItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String action = parent.getItemAtPosition(position).toString();
			SettingsItem clickedItem = SettingsItem.findByName(action);
			if (clickedItem == SettingsItem.TermsOfUse) {
				showDialog(DIALOG_TERMS_OF_USE);
			} else if (clickedItem == SettingsItem.About) {
				showDialog(DIALOG_INFO);
			} else if (clickedItem == SettingsItem.LoginSettings) {
				// Started for a result so onActivityResult can close settings after a successful
				// login.
				startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), REQUEST_LOGIN);
			} else if (clickedItem == SettingsItem.CabCompanies) {
				// The URL comes from a string resource and opens in whatever app handles
				// ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_cab_companies))));
			} else if (clickedItem == SettingsItem.RateThisApp) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rate_app))));
			} else if (clickedItem == SettingsItem.SendFeedback) {
				sendFeedback();
			} else if (clickedItem == SettingsItem.OurApps) {
				openOurApps();
			}
		}

	};

	/**
	 * Recipient array handed straight to ApplicationUtils.sendEmail.
	 */
	public static final String[] FEEDBACK_EMAIL = { "feedback@mail.example" };

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		// The injected list view is only usable after setContentView above has inflated the
		// layout.
		_settingsListView.setAdapter(createAdapter());
		_settingsListView.setOnItemClickListener(_onItemClicked);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private MergeAdapter createAdapter() {
		MergeAdapter mergeAdapter = new MergeAdapter();

		// Sections follow enum order, each as a header then its rows, e.g. header, Login Settings,
		// header and six Information rows: 9 rows in all.
		for (SettingSection section : SettingSection.values()) {
			addSection(section, mergeAdapter);
		}

		return mergeAdapter;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addSection(SettingSection section, MergeAdapter mergeAdapter) {
		// Inflated against the list for its layout params but not attached, since the MergeAdapter
		// supplies it as a row.
		ViewGroup preferencesHeader = (ViewGroup) getLayoutInflater().inflate(
				R.layout.list_section_header, _settingsListView, false);
		TextView headerTextView = (TextView) preferencesHeader.findViewById(R.id.header_text);
		headerTextView.setText(section.getSectionNameResId());
		mergeAdapter.addView(preferencesHeader);
		// Each label string is shown in the item_name text view of the simple_list_row layout.
		ArrayAdapter<String> infoAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_row, R.id.item_name,
				section.getNames());
		mergeAdapter.addAdapter(infoAdapter);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Any id other than the two below produces a dialog with no title or message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (dialogId) {
		case DIALOG_TERMS_OF_USE: {
			builder.setTitle(R.string.title_termsOfUse);
			builder.setMessage(R.string.message_termsOfUse);
			break;
		}
		case DIALOG_INFO: {
			builder.setTitle(R.string.title_info);
			builder.setMessage(R.string.message_info);
			break;
		}
		}

		return builder.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes only for the login request with data whose "success" extra is true; a missing
		// extra defaults to false, and a cancelled login leaves the screen open.
		if (requestCode == REQUEST_LOGIN && data != null && data.getBooleanExtra("success", false)) {
			finish();
		}
	}

	private void sendFeedback() {
		// Subject is the app name in brackets, e.g. "[Name] Feedback".
		String subject = "[" + getString(R.string.app_name) + "] Feedback";
		ApplicationUtils.sendEmail(subject, createDefaultFeedbackMessage(),
				getString(R.string.send_email_chooser_title), FEEDBACK_EMAIL, this);
	}

	private String createDefaultFeedbackMessage() {
		String deviceInfo = DeviceIdentity.getMobileInfo(this);
		String appVersion = DeviceIdentity.getAppVersion(this);
		// Two leading blank lines leave room for the user's text above a dashed separator,
		// followed by device info and the app version.
		return "\n\n------------------\n" + deviceInfo + "\nApplication Version: " + appVersion;
	}

	private void openOurApps() {
		Intent ourAppsIntent = new Intent(this, OurAppsActivity.class);
		startActivity(ourAppsIntent);
	}

	private enum SettingSection {
		/**
		 * Account holds only the login item; Information holds the other six, and list order here
		 * sets row order on screen.
		 */
		Account(R.string.account, Arrays.asList(SettingsItem.LoginSettings)), Information(R.string.information,
				Arrays.asList(SettingsItem.CabCompanies, SettingsItem.RateThisApp, SettingsItem.TermsOfUse, SettingsItem.About, SettingsItem.SendFeedback, SettingsItem.OurApps));

		private final int sectionNameResId;
		private final List<SettingsItem> items;

		SettingSection(int sectionNameResId, List<SettingsItem> items) {
			this.sectionNameResId = sectionNameResId;
			this.items = items;
		}

		public int getSectionNameResId() {
			return sectionNameResId;
		}

		public List<SettingsItem> getItems() {
			return items;
		}

		/**
		 * Builds a new list of display labels in the section's item order.
		 */
		public List<String> getNames() {
			List<String> result = new ArrayList<String>();
			for (SettingsItem item : items) {
				result.add(item.name);
			}
			return result;
		}
	}

	/**
	 * Each item carries a display label that is both shown in the list and used by findByName to
	 * map a click back to the item.
	 */
	private enum SettingsItem {
		LoginSettings("Login Settings"), CabCompanies("Cab Companies"), RateThisApp("Rate This App"), TermsOfUse(
				"Terms of Use"), About("About CabShare"), SendFeedback("Send Feedback"), OurApps("Our Apps");

		private final String name;

		private SettingsItem(String name) {
			this.name = name;
		}

		public static List<String> getNames() {
			List<String> result = new ArrayList<String>();
			for (SettingsItem item : SettingsItem.values()) {
				result.add(item.name);
			}
			return result;
		}

		public String getName() {
			return name;
		}

		/**
		 * Linear scan returning the first exact, case-sensitive label match, or null when none
		 * matches.
		 */
		public static SettingsItem findByName(String name2Find) {
			for (SettingsItem item : values()) {
				if (item.getName().equals(name2Find)) {
					return item;
				}
			}
			return null;
		}
	}

}
