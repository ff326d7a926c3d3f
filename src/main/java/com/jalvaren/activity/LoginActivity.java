/*
 * Signs a user in. The form is pre-filled from shared preferences, and the login button hands the
 * typed username and password to the inherited delegate. The completion handler then either
 * reports an error or saves the credentials, returns RESULT_OK with a "success" extra and closes.
 * A Remember me row toggles a selected state that decides whether the password is written back.
 * The progress indicator started before the delegate call is stopped on the UI thread whatever the
 * outcome.
 */
package com.jalvaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.model.AuthResponse;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class LoginActivity extends JalvarenActivitySupport {

    @InjectView(R.id.editText_username)
    protected EditText _usernameEditText;

    @InjectView(R.id.editText_password)
    protected EditText _passwordEditText;

    @InjectView(R.id.checkBox_rememberMe)
    protected View _rememberMeCheckbox;

    @InjectView(R.id.remember_me)
    protected View rememberMe;

    @InjectView(R.id.button_login)
    protected Button _loginButton;

    @InjectView(R.id.button_createUser)
    protected Button _createUserButton;

    @InjectView(R.id.forgot_password)
    protected Button _forgotPassword;

    @Inject
    protected SharedPreferences _preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);

        _loginButton.setOnClickListener(onLoginButtonClicked);
        _createUserButton.setOnClickListener(onCreateUserClicked);

        _forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taxipool.example/auth/password")));
            }
        });

        // Missing keys fall back to empty text, so a first start shows a blank form.
        _usernameEditText.setText(_preferences.getString(Constants.SettingsKeys.USERNAME, ""));
        _passwordEditText.setText(_preferences.getString(Constants.SettingsKeys.PASSWORD, ""));

        // AUTOLOGIN holds the last Remember me choice; with no stored value the row starts
        // selected.
        setRememberMe(_preferences.getBoolean(Constants.SettingsKeys.AUTOLOGIN, true));
        rememberMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberMe(!isRememberMeChecked());
            }
        });
    }

    private View.OnClickListener onLoginButtonClicked = new View.OnClickListener() {
        public void onClick(View v) {
            // While an earlier attempt is still in progress, further taps are ignored, so only one
            // login call runs at a time.
            if (!isUpdateInProgress()) {
                startProgressUpdate();
                _delegate.setUsername(_usernameEditText.getText().toString());
                _delegate.setPassword(_passwordEditText.getText().toString());
                // Any token left from an earlier login is cleared before the new attempt.
                _delegate._authToken = null;
                _delegate.login(onLogin, getApplicationContext());
            }
        }
    };


    protected void setRememberMe(boolean checked) {
        rememberMe.setSelected(checked);
        _rememberMeCheckbox.setSelected(checked);
    }

    protected boolean isRememberMeChecked() {
        return rememberMe.isSelected();
    }


    /**
     * A false isSuccess shows a generic connection error. A response whose isLoggedIn is false
     * shows its own message. Otherwise the credentials are saved and the activity closes. The
     * message is fixed here as a final so the UI-thread runnable can read it.
     */
    private JalvarenDelegate.ActionCompleteHandler<AuthResponse> onLogin = new JalvarenDelegate.ActionCompleteHandler<AuthResponse>() {
        public void onComplete(boolean isSuccess, final AuthResponse model) {
            final CharSequence errorMessageForThread;

            if (!isSuccess) {
                errorMessageForThread = getText(R.string.message_errorConnecting);
            } else if (!model.isLoggedIn()) {
                errorMessageForThread = model.getMessage();
            } else {
                errorMessageForThread = null;

                saveCredentialsToSettings();

                setResult(RESULT_OK, new Intent().putExtra("success", true));
                finish();

                // Hides the soft keyboard opened for the password field so it does not stay up
                // after the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_passwordEditText.getWindowToken(), 0);
            }

            // Posted with runOnUiThread, which works whichever thread calls onComplete; a null
            // message means success.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopProgressUpdate();

					if (errorMessageForThread != null) {
						Toast.makeText(_context, errorMessageForThread, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(_context, R.string.toast_login_successful, Toast.LENGTH_SHORT).show();
					}
                }
            });
        }
    };


    /**
     * Reads the values still in the form fields, so it must run before they are cleared or the
     * screen is gone; commit writes all edits at once and synchronously.
     */
    private void saveCredentialsToSettings() {
        String username = _usernameEditText.getText().toString();
        String password = _passwordEditText.getText().toString();

        SharedPreferences.Editor editor = _preferences.edit();
        editor.putString(Constants.SettingsKeys.USERNAME, username);
        // The password is kept for the next start only when Remember me is checked.
        if (isRememberMeChecked()) {
            editor.putString(Constants.SettingsKeys.PASSWORD, password);
        } else {
            editor.remove(Constants.SettingsKeys.PASSWORD);
        }
        editor.putBoolean(Constants.SettingsKeys.AUTOLOGIN, isRememberMeChecked());
        editor.commit();
    }


    /**
     * Opens the create-user screen by its action and finishes this one, so going back does not
     * return to the login form.
     */
    private View.OnClickListener onCreateUserClicked = new View.OnClickListener() {

        public void onClick(View v) {
            startActivity(new Intent(Constants.Actions.CREATE_USER_ACTION));
            finish();
        }
    };

}
