/*
 * Drives the Add Trip form: it fills the spinners from array resources, restores the saved draft
 * from preferences, and lets the user pick a destination city, save a draft or swap the trip
 * direction. The base class calls validateSearchForm, createTrip and clearFields when Add Trip is
 * pressed. The _departing flag and the placement of the from field and the to button stay in step
 * through the reverse handler. That flag goes into the saved draft and into the posted Trip.
 */
package com.jalvaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.model.Trip;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class AddTripActivity extends BaseSearchActivity 
{
    @InjectView(R.id.button_addTrip)
    protected Button _addTripButton;
    @InjectView(R.id.button_to)
    protected Button _toButton;
    @InjectView(R.id.textView_toContentLabel)
    protected TextView _toContentTextView;
    @InjectView(R.id.editText_from)
    protected EditText _fromEditText;
    @InjectView(R.id.textView_fromContentLabel)
    protected TextView _fromContentTextView;
    @InjectView(R.id.editText_comment)
    protected EditText _commentEditText;
    @InjectView(R.id.spinner_time)
    protected Spinner  _timeSpinner;
    @InjectView(R.id.spinner_location)
    protected Spinner  _locationsSpinner;
    @InjectView(R.id.radioButton_male)
    protected RadioButton _maleRadioButton;
    @InjectView(R.id.radioButton_female)
    private RadioButton _femaleRadioButton;
    @InjectView(R.id.button_reverse)
    protected Button _reverseButton;
    @Inject
    protected SharedPreferences _preferences;
    @InjectView(R.id.button_saveTrip)
    protected Button _saveDraftButton;

    @InjectView(R.id.from_wrapper)
    protected ViewGroup _fromWrapper;

    @InjectView(R.id.to_wrapper)
    protected ViewGroup _toWrapper;



    /**
     * Either 0 or 1; only the reverse handler changes it, and it is stored as LAST_DEPARTING and
     * sent as the trip's departing value.
     */
    int _departing = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_trip);

        // Both adapters are set before loadFormFromSettings runs, so the saved spinner indexes can
        // be applied to them.
        final ArrayAdapter<CharSequence> locationsAdapter = ArrayAdapter.createFromResource(this, R.array.locations_array, R.layout.layout_spinner_row);
        locationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _locationsSpinner.setAdapter(locationsAdapter);

        final ArrayAdapter<CharSequence> timesAdapter = ArrayAdapter.createFromResource(this, R.array.times_array, R.layout.layout_spinner_row);
        timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _timeSpinner.setAdapter(timesAdapter);

        _addTripButton.setOnClickListener(onAddTripButtonPressed);
        _saveDraftButton.setOnClickListener(onSaveDraftButtonPressed);
        _reverseButton.setOnClickListener(onReverseButtonPressed);
        _toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Request code 0 is the one onActivityResult checks for the returned city.
                startActivityForResult(new Intent(getApplicationContext(), SelectCityActivity.class), 0);
            }
        });

        loadFormFromSettings();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            final String city = data.getStringExtra(Constants.Extras.EXTRA_CITY);
            _toButton.setText(city);
            // The picked city is saved at once, so it survives even if the draft is never saved.
            _preferences.edit().putString(Constants.SettingsKeys.LAST_TO, city).commit();
        }
    }

    // Swaps the from/to labels and inputs and toggles the trip direction
    private View.OnClickListener onReverseButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final CharSequence oldFromText = _fromContentTextView.getText();
            _fromContentTextView.setText(_toContentTextView.getText());
            _toContentTextView.setText(oldFromText);

            // Both wrappers are emptied first because a View that still has a parent cannot be
            // added to another ViewGroup.
            _fromWrapper.removeAllViews();
            _toWrapper.removeAllViews();

            // With _departing at 0, the to button moves into the from wrapper, the text field
            // moves into the to wrapper, and the flag becomes 1; with it at 1, the layout goes
            // back and the flag becomes 0.
            if (_departing == 1) {
                _fromWrapper.addView(_fromEditText);
                _toWrapper.addView(_toButton);
            } else {
                _fromWrapper.addView(_toButton);
                _toWrapper.addView(_fromEditText);
            }

            _departing = (_departing != 0) ? 0 : 1;
        }
    };

    private void loadFormFromSettings()
    {
        // Each getter's default gives the form's empty state when no draft has been saved.
        _fromEditText.setText(_preferences.getString(Constants.SettingsKeys.LAST_FROM, ""));
        _toButton.setText(_preferences.getString(Constants.SettingsKeys.LAST_TO, ""));
        _timeSpinner.setSelection(_preferences.getInt(Constants.SettingsKeys.LAST_TIME_INDEX, 0));
        _locationsSpinner.setSelection(_preferences.getInt(Constants.SettingsKeys.LAST_LOCATION_INDEX, 0));

        // With no stored gender, female is selected.
        final String gender = _preferences.getString(Constants.SettingsKeys.LAST_GENDER, "F");
        _maleRadioButton.setChecked("M".equals(gender));
        _maleRadioButton.setSelected("M".equals(gender));
        _femaleRadioButton.setSelected("F".equals(gender));
        _femaleRadioButton.setChecked("F".equals(gender));
        // A saved value of 1 is restored as the reverse button sets it, swapping the from/to
        // layout to match.
        if (_preferences.getInt(Constants.SettingsKeys.LAST_DEPARTING, 0) == 1) {
            // This works only while _departing is still 0, as it is after construction; calling it
            // again would toggle the layout back.
            onReverseButtonPressed.onClick(_reverseButton);
        }
        _commentEditText.setText(_preferences.getString(Constants.SettingsKeys.LAST_COMMENTS, ""));
    }

    private View.OnClickListener onAddTripButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            performSearch();
        }
    };

    private View.OnClickListener onSaveDraftButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Ignored while a post or login is running, so a form that is being submitted is not
            // saved as a draft.
            if (!isUpdateInProgress()) {
                final SharedPreferences.Editor editor = _preferences.edit();
                editor.putString(Constants.SettingsKeys.LAST_FROM, _fromEditText.getText().toString());
                editor.putString(Constants.SettingsKeys.LAST_TO, _toButton.getText().toString());
                editor.putInt(Constants.SettingsKeys.LAST_TIME_INDEX, _timeSpinner.getSelectedItemPosition());
                editor.putInt(Constants.SettingsKeys.LAST_LOCATION_INDEX, _locationsSpinner.getSelectedItemPosition());
                editor.putString(Constants.SettingsKeys.LAST_GENDER, _maleRadioButton.isChecked() ? "M" : "F");
                editor.putInt(Constants.SettingsKeys.LAST_DEPARTING, _departing);
                editor.putString(Constants.SettingsKeys.LAST_COMMENTS, _commentEditText.getText().toString());
                // commit writes synchronously, so the draft is on disk before the toast appears.
                editor.commit();

                Toast.makeText(_context, R.string.message_draftSaved, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void clearFields() {
        _toButton.setText("");
        _fromEditText.setText("");
        _commentEditText.setText("");
        _locationsSpinner.setSelected(false);
        _timeSpinner.setSelected(false);

        // Resetting the stored draft keeps the next form from reloading the trip that was just
        // posted; the gender is stored as "M".
        final SharedPreferences.Editor editor = _preferences.edit();
        editor.putString(Constants.SettingsKeys.LAST_FROM, "");
        editor.putString(Constants.SettingsKeys.LAST_TO, "");
        editor.putInt(Constants.SettingsKeys.LAST_TIME_INDEX, 0);
        editor.putInt(Constants.SettingsKeys.LAST_LOCATION_INDEX, 0);
        editor.putString(Constants.SettingsKeys.LAST_GENDER, "M");
        editor.putInt(Constants.SettingsKeys.LAST_DEPARTING, 0);
        editor.putString(Constants.SettingsKeys.LAST_COMMENTS, "");
        editor.commit();
    }

    @Override
    protected Trip createTrip() {
        final Trip trip = new Trip();
        // The from text becomes the airport and the to button's text becomes the city.
        trip.setAirport(_fromEditText.getText().toString());
        trip.setCity(_toButton.getText().toString());
        trip.setComments(_commentEditText.getText().toString());
        trip.setHotel((String) _locationsSpinner.getSelectedItem());
        trip.setGender(_maleRadioButton.isChecked() ? "Male" : "Female");
        trip.setDeparting(_departing);

        // A times entry such as "15 mins" becomes "15" and then 15 minutes; an entry that is not
        // digits once " mins" is removed makes Integer.valueOf throw NumberFormatException.
        final String numMinutesAsString = ((String) _timeSpinner.getSelectedItem()).replace(" mins", "");
        trip.setTimeAsMinutesFromNow(Integer.valueOf(numMinutesAsString));

        return trip;
    }

    @Override
    protected boolean validateSearchForm() {
        boolean isValid = true;

        // Only the first failure is reported: a missing from text is reported before the to city
        // is checked.
        if (_fromEditText.getText().toString().length() == 0) {
            Toast.makeText(_context, R.string.error_airportRequired, Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (_toButton.length() == 0) {
            Toast.makeText(_context, R.string.error_cityRequired, Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }
}
