/*
 * Builds a ride search from a pickup and drop-off location in the chosen city's list, a ready
 * time, a gender and comments. It overrides the base class hooks validateSearchForm, clearFields
 * and createTrip. All choices live in a serializable State that is saved to the instance bundle
 * and restored on recreation. Each picker is a single-choice dialog from initValueSelection whose
 * listener writes the chosen index into State, after which updateView pushes State back into the
 * views.
 */
package com.jalvaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.model.City;
import com.jalvaren.model.Trip;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends BaseSearchActivity {
    private static final String BUNDLE_KEY_STATE = "state";

    /**
     * Holds what is needed to rebuild the form: the city, an index into that city's location array
     * for each end, an index into times_array, the gender and the comments.
     */
    public static class State implements Serializable {
        private City city;
        private int fromLocationIndex;
        private int toLocationIndex;
        private int timeReadyIndex = 0;
        private boolean male = false;
        private String comments;
    }

    private RadioGroup genderSelector;
    private EditText commentsEdit;
    private State state;
    private TextView fromValueText;
    private TextView toValueText;
    private TextView readyValueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_search_activity);

        // On a fresh start the city comes from the intent extra and falls back to LasVegas when
        // the extra is missing or blank. valueOf throws IllegalArgumentException for a code that
        // names no City constant. Both ends start at the city's own default indices.
        if (savedInstanceState == null) {
            state = new State();
            String city = getIntent().getStringExtra(Constants.Extras.EXTRA_CITY);
            if (StringUtils.isBlank(city)) {
                state.city = City.LasVegas;
            } else {
                state.city = City.valueOf(city);
            }
            state.fromLocationIndex = state.city.getDefaultFromLocationIndex();
            state.toLocationIndex = state.city.getDefaultToLocationIndex();
        } else {
            // After recreation the whole State, including indices already chosen, comes back from
            // the bundle.
            state = (State) savedInstanceState.getSerializable(BUNDLE_KEY_STATE);
        }

        initViews();
        updateView();
    }

    private void initViews() {
        fromValueText = (TextView) findViewById(R.id.textView_fromValue);
        initValueSelection(fromValueText, R.string.label_from,
                state.city.getLocationArrayResource(), state.fromLocationIndex,
                new OnSelectItemListener() {

                    public void onItemSelected(int position) {
                        state.fromLocationIndex = position;
                        updateView();
                    }
                });

        toValueText = (TextView) findViewById(R.id.textView_toValue);
        initValueSelection(toValueText, R.string.label_to,
                state.city.getLocationArrayResource(), state.toLocationIndex,
                new OnSelectItemListener() {

                    public void onItemSelected(int position) {
                        state.toLocationIndex = position;
                        updateView();
                    }
                });

        readyValueText = (TextView) findViewById(R.id.textView_readyValue);
        initValueSelection(readyValueText, R.string.ready,
                R.array.times_array, state.timeReadyIndex,
                new OnSelectItemListener() {

                    public void onItemSelected(int position) {
                        state.timeReadyIndex = position;
                        updateView();
                    }
                });

        genderSelector = (RadioGroup) findViewById(R.id.radioGroup_gender);

        commentsEdit = (EditText) findViewById(R.id.comments_edit);
        commentsEdit.setText(state.comments);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    /**
     * Also resets the gender radio buttons from State, so the gender on screen must be copied into
     * State before this runs.
     */
    private void updateView() {
        fromValueText.setText(getFromText());
        toValueText.setText(getToText());
        readyValueText.setText(getReadyText());
        genderSelector.check(state.male ? R.id.radioButton_male : R.id.radioButton_female);
    }

    /**
     * Each text getter indexes a resource array with a stored index, so that index must stay
     * within the array.
     */
    private String getReadyText() {
        return getResources().getStringArray(R.array.times_array)[state.timeReadyIndex];
    }

    private String getFromText() {
        return getResources().getStringArray(state.city.getLocationArrayResource())[state.fromLocationIndex];
    }

    private String getToText() {
        return getResources().getStringArray(state.city.getLocationArrayResource())[state.toLocationIndex];
    }

    private void initValueSelection(TextView component, final int label,
                                    final int itemLabelsArray, final int checkedItem,
                                    final OnSelectItemListener onSelectItemListener) {
        // The item last chosen in this dialog is the one it highlights when opened again.
        final int[] checked = { checkedItem };
        component.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new AlertDialog.Builder(SearchActivity.this)
                        .setTitle(label)
                        .setSingleChoiceItems(itemLabelsArray, checked[0],
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // updateView sets the gender from state, so the one on screen is saved there first.
                                        state.male = isMale();
                                        checked[0] = which;
                                        onSelectItemListener.onItemSelected(which);
                                        updateView();
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
    }

    @Override
    protected boolean validateSearchForm() {
        boolean valid = false;

        // The same index at both ends means the same place, which is refused with a toast.
        if (state.fromLocationIndex == state.toLocationIndex) {
            Toast.makeText(_context, R.string.from_and_to_are_same,
                    Toast.LENGTH_SHORT).show();

        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Comments, both ends and gender go back to their defaults; the city and the ready time are
     * kept.
     */
    @Override
    protected void clearFields() {
        state.comments = null;
        commentsEdit.setText("");
        state.fromLocationIndex = state.city.getDefaultFromLocationIndex();
        state.toLocationIndex = state.city.getDefaultToLocationIndex();
        state.male = false;
        updateView();
    }

    @Override
    protected Trip createTrip() {
        Trip trip = new Trip();

        String from = getFromText();
        String to = getToText();

        trip.setAirport(from);
        trip.setCity(to);
        trip.setComments(commentsEdit.getText().toString());
        // This form collects no hotel or departing value, so fixed placeholders fill them.
        trip.setHotel("-");
        trip.setGender(isMale() ? "Male" : "Female");
        trip.setDeparting(0);

        String time = getReadyText();
        // Ready times must read like "15 mins": stripping " mins" leaves "15", which becomes 15
        // minutes from now; any other form makes Integer.valueOf throw NumberFormatException.
        String numMinutesAsString = time.replace(" mins", "");
        trip.setTimeAsMinutesFromNow(Integer.valueOf(numMinutesAsString));

        return trip;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The comments field is not copied into State as it is edited, so it and the gender are
        // read from the views here before saving.
        state.comments = commentsEdit.getText().toString();
        state.male = isMale();
        outState.putSerializable(BUNDLE_KEY_STATE, state);
    }

    private boolean isMale() {
        return genderSelector.getCheckedRadioButtonId() == R.id.radioButton_male;
    }

    private interface OnSelectItemListener {
        public void onItemSelected(int position);
    }
}
