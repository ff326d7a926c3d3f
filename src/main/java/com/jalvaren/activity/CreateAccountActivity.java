/*
 * Registers a new account from a typed username and email, with a password the user never types. A
 * random 12-character password is generated once and kept in a serializable State, which is saved
 * and restored when the activity is recreated, so a retry after rotation sends the same password.
 * Pressing the button refuses email-like usernames, then asks the delegate to create the user. On
 * a logged-in response the username, generated password and an autologin flag go to preferences
 * and the app restarts at MainActivity; otherwise a form error or connection error is shown.
 */
package com.jalvaren.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.model.AuthResponse;
import com.jalvaren.util.ApplicationUtils;
import com.google.inject.Inject;

import java.io.Serializable;
import java.security.SecureRandom;

import roboguice.inject.InjectView;

/**
 * An activity for a user to create an account on the jalvaren website.
 */
public class CreateAccountActivity extends JalvarenActivitySupport
{
	/**
	 * The username field.
	 */
	@InjectView(R.id.editText_username)
	protected EditText _usernameEditText;

	/**
	 * The email field.
	 */
	@InjectView(R.id.editText_email)
	protected EditText _emailEditText;

	/**
	 * The button for creating a user.
	 */
	@InjectView(R.id.button_createUser)
	protected Button _createUserButton;

	@Inject protected SharedPreferences _preferences;

	/**
	 * Categories a password character is drawn from; tempPassword picks among them uniformly, so
	 * adding a constant changes the mix of characters.
	 */
	private enum CharType {
		lowerAlpha, upperAlpha, digit;
	}
	/**
	 * Generates a random temporary password of the given length.
	 */
	private static String tempPassword(int length) {
		StringBuilder sb = new StringBuilder(length);
		CharType[] chars = CharType.values();
		int len = chars.length;
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			// Each position first picks a category, then a character within it, so categories
			// rather than characters are equally likely: a given digit has chance 1/3 × 1/10 =
			// 1/30 per position, a given letter 1/3 × 1/26 = 1/78.
			CharType c = chars[random.nextInt(len)];
			if (c == CharType.lowerAlpha) {
				sb.append((char) ('a' + random.nextInt(26)));
			}
			if (c == CharType.upperAlpha) {
				sb.append((char) ('A' + random.nextInt(26)));
			}
			if (c == CharType.digit) {
				sb.append((char) ('0' + random.nextInt(10)));
			}
		}
		return sb.toString();

	}

	/**
	 * State held in our activity between orientation changes, etc.
	 */
	private static class State implements Serializable
	{
		/**
		 * Generated password
		 */
		private String password = tempPassword(12);
	}

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_user);
        _createUserButton.setOnClickListener(_onCreateAccountButtonClicked);

        // A fresh launch generates a new password; a recreated activity reuses the saved one, so
        // the credentials stored later match the account that was requested.
        if (savedInstanceState == null) {
        	state = new State();
        } else {
        	state = (State)savedInstanceState.getSerializable(STATE_KEY);
        }
    }
    
    private static final String STATE_KEY = "state";
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saving State here is what carries the generated password across orientation changes.
    	outState.putSerializable(STATE_KEY, state);
    }
    
    private State state;

    /**
     * Save the username and password to settings for the application.
     */
	private void saveCredentialsToSettings() {
        SharedPreferences.Editor editor = _preferences.edit();
        
        String username = _usernameEditText.getText().toString();

        editor.putString(Constants.SettingsKeys.USERNAME, username);
        // The generated password is stored only here, together with autologin, since the user
        // never sees or enters it.
        editor.putString(Constants.SettingsKeys.PASSWORD, state.password);
        editor.putBoolean(Constants.SettingsKeys.AUTOLOGIN, true);
        editor.commit();
	}

	/**
	 * When the create account button is pressed.
	 */
	private View.OnClickListener _onCreateAccountButtonClicked = new View.OnClickListener() {

		public void onClick(View clickedView) {
			// TODO: validate fields.

			if(_usernameEditText.getText().toString().contains("@") && _usernameEditText.getText().toString().contains("."))
			{
				Toast.makeText(CreateAccountActivity.this, getString(R.string.error_email_as_username), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// create the account.
			if( !isUpdateInProgress() )
			{
				startProgressUpdate();

				// The generated password fills both password arguments; while an earlier request
				// is still in progress, the press does nothing.
				_delegate.createUser(_usernameEditText.getText().toString(), state.password, state.password, _emailEditText.getText().toString(), _onUserCreated, getApplicationContext());
			}
		}
	};

	/**
	 * Called when the attempt to create a user has completed.
	 */
	private JalvarenDelegate.ActionCompleteHandler<AuthResponse> _onUserCreated = new JalvarenDelegate.ActionCompleteHandler<AuthResponse>() {
		public void onComplete(final boolean success, final AuthResponse result) {
			ApplicationUtils.hideSoftKeyboard(CreateAccountActivity.this);
			runOnUiThread(new Runnable() {
				public void run() {
					CharSequence message;

					if (!success) {
						message = getText(R.string.message_errorConnecting);
					} else {
						// Success only means the request completed; the response's logged-in flag
						// decides whether the account was created.
						if (result.isLoggedIn()) {
							message = getText(R.string.message_accountCreated);

							saveCredentialsToSettings();

							// return result indicating success.
							setResult(RESULT_OK);
							// makeRestartActivityTask builds an intent that clears the task and
							// starts MainActivity as its new root, so the user lands on the main
							// screen with no way back here.
							finish();
							
			                Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
			                ComponentName cn = intent.getComponent();
			                startActivity(IntentCompat.makeRestartActivityTask(cn));
						} else {
							// Only the first form error is shown.
							message = result.getFormErrorMessage().get(0);
						}
					}

					stopProgressUpdate();

					// The toast is shown in every case, after the spinner stops.
					ApplicationUtils.showToastAtCenter(CreateAccountActivity.this, message, 3000);
				}
			});
		}

	};
}
