/*
 * Runs a screen for weighing animals one at a time against a contract. The operator enters a bay,
 * a short or long animal number, and a weight, which either arrives by broadcast from a scale or
 * is typed in. Number edits look the animal up in the BusinessData that is loaded in the
 * background. Every change to weight, bay or valuation reruns refreshWarningsAndButtons, which
 * builds plausibility warnings and picks which save button to show. Saving records the weighting
 * in BusinessData, writes it through the content provider on a background SaveTask, and resets the
 * form with nextAnimal, carrying the last bay and group forward. WeightManager holds the
 * weight-entry state shared by the UI handlers and the scale receiver, while handleScaleState
 * times scale outages and reconnections to offer a switch between scale and manual mode.
 */
package ch.torsatec.mdc.reporting.scale.animals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.EditCommentActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scale.ConnectionState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnimalWeightingActivity extends Activity {

    /**
     * Milliseconds per day. The difference between the contract date and the last weighting date
     * is divided by this with integer division, so 10.5 days of difference count as 10 whole days.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final String TAG = "AnimalWeightingActivity";
    private static final int EDIT_COMMENT = 1;
    /**
     * Prints up to two decimals and drops trailing zeros, so 85.25 prints "85.25" and 85.0 prints
     * "85". It is used for the tzw text and for the weight written into unknown-animal notes.
     */
    private static final NumberFormat DECIMAL_FORMATQ = new DecimalFormat("#####0.##");
    private static final int MANUAL_WEIGHT_ENTRY = 2;

    /**
     * Shared weight-entry state. It is created in onCreate before any listener or scale broadcast
     * can reach it, and both the button logic and the scale receiver read it.
     */
    WeightManager weightMgr;
    /**
     * Stays null until LoadWeightingDataTask finishes. The number listeners skip their lookups
     * while it is null.
     */
    private BusinessData weightingData;
    /**
     * Server id of the animal on screen. processAnimal sets it, while nextAnimal and
     * processUnknownAnimal clear it. saveAnimal, clear and refreshWarningsAndButtons look the
     * animal up again by this id.
     */
    private String currentAnimalId;
    /**
     * Length of the long number at the previous change. longNumberChanged uses it to insert
     * separator dots only while the text grows, never while the user deletes.
     */
    private int lastLongLength = 0;
    MdcEditText nrShortView;
    MdcEditText nrLongView;
    MdcEditText bayView;
    TextView animalDetailsView;
    TextView tzwView;
    RadioGroup taxGroup;
    TextView warningsView;
    View warningsScrollview;
    ViewGroup commentsGroup;
    MdcTextView commentsView;
    ArrayAdapter<String> groupAdapter;
    Spinner groupSpinner;
    ImageButton saveBtn;
    ImageButton saveIgnoreBtn;
    ImageButton closeBtn;
    ImageButton clearBtn;
    private Uri contractUri;
    /**
     * Spinner position i maps to groupValues[i]. The "-" entry added after these sits at position
     * groupValues.length and stands for no group, which saveAnimal turns into null.
     */
    String[] groupValues = {"A", "B", "C", "D", "E", "F"};
    /**
     * Bay and group of the last save. nextAnimal restores them, so consecutive animals in the same
     * pen need no new entry.
     */
    String lastBay;
    String lastGroup;
    /**
     * Time of the first non-connected scale state in a row. handleScaleState resets it to null
     * once the scale reports connected, and it only asks the user after 15 seconds of outage.
     */
    Long disconnectedSince = null;
    /**
     * Time the scale was first seen connected while manual weighting is active. It is reset when
     * that condition ends.
     */
    Long connectedSince = null;
    /**
     * Keeps at most one scale dialog open. compareAndSet claims the flag before a dialog is shown,
     * and each dialog's dismiss listener releases it.
     */
    AtomicBoolean dialogActive = new AtomicBoolean(false);
    /**
     * Set by the unknown-animal menu item. While it is true, saveAnimal writes a text note to the
     * contract instead of a position.
     */
    boolean isUnknownAnimal = false;
    private MdcKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced because completeLayout positions views from widths measured once in
        // this orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        keyboard =
                new NumericKeyboard(this, R.layout.keyboard, R.xml.keyboard_numeric_large);

        // The layout is inflated without a parent so the keyboard view can be added at the bottom
        // right before it becomes the content view.
        final ViewGroup rootView =
                (ViewGroup) getLayoutInflater().inflate(R.layout.animal_weighting, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(keyboard.getKeyboardView(), lp);

        // Keyboard and root widths are still zero until the first layout pass, so completeLayout
        // waits for that pass. The listener then removes itself so the manual layout runs only
        // once.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                completeLayout(rootView);
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        setContentView(rootView);
        keyboard.attachTo(rootView);
        InsetsHelper.handleInsets(rootView);
        // Spinner entries are the six group letters followed by "-". With six letters, index
        // getCount() - 1 = 6 selects "-" without animation.
        groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        groupAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner = rootView.findViewById(R.id.group);
        groupSpinner.setAdapter(groupAdapter);
        for (String group : groupValues) {
            groupAdapter.add(group);
        }
        groupAdapter.add("-");  //the empty group
        groupSpinner.setSelection(groupAdapter.getCount() - 1, false);
        nrShortView = rootView.findViewById(R.id.nr_short);
        // Each change to the short number triggers a lookup that may fill the rest of the form
        // through processAnimal.
        nrShortView.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View v, CharSequence text) {
                shortNumberChanged(text);
            }
        });
        nrLongView = rootView.findViewById(R.id.nr_long);
        nrLongView.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View v, CharSequence text) {
                longNumberChanged(text);
            }
        });
        bayView = rootView.findViewById(R.id.bay);
        // Once the bay holds two characters and no short number has been typed, focus jumps to the
        // short number. Typing "1" and then "2" therefore moves on by itself, and every bay edit
        // also reruns the save checks because a missing bay blocks saving.
        bayView.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View v, CharSequence text) {
                if (text != null && text.length() == 2 && (
                        nrShortView.getText() == null || nrShortView.getText().length() == 0)) {
                    nrShortView.setAppFocus(true);
                }
                refreshWarningsAndButtons();
            }
        });
        MdcEditText weightView = rootView.findViewById(R.id.weight);
        // Manual entries fire this listener on every keystroke. Scale readings reach
        // refreshWarningsAndButtons through handleIncommingWeight instead.
        weightView.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View v, CharSequence text) {
                refreshWarningsAndButtons();
            }
        });
        TextView weightUomView = rootView.findViewById(R.id.weight_uom);
        weightMgr = new WeightManager(weightView, weightUomView);
        // When the preference asks for manual entry, scale readings are stored but never shown,
        // and the scale-reconnect dialog is never offered.
        weightMgr.setManualWeighting(Preferences.isManualWeightEntry(this));
        tzwView = rootView.findViewById(R.id.tzw);
        animalDetailsView = rootView.findViewById(R.id.animal_details);
        taxGroup = rootView.findViewById(R.id.tax_group);
        // Choosing or clearing a valuation can unblock or block saving for assessment contracts,
        // so the checks rerun.
        taxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshWarningsAndButtons();
            }
        });
        warningsView = rootView.findViewById(R.id.warnings);
        warningsScrollview = rootView.findViewById(R.id.warnings_sv);
        commentsView = rootView.findViewById(R.id.comment);
        commentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentClick();
            }
        });

        commentsGroup = rootView.findViewById(R.id.comment_group);
        saveBtn = rootView.findViewById(R.id.btn_save);
        // Both save buttons do the same thing. refreshWarningsAndButtons shows saveBtn when there
        // are no warnings and saveIgnoreBtn when there are, so the operator sees whether warnings
        // are being overridden.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnimal();
            }
        });
        saveIgnoreBtn = rootView.findViewById(R.id.btn_save_ignore);
        saveIgnoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnimal();
            }
        });

        closeBtn = rootView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AnimalWeightingActivity.this.finish();
            }
        });

        clearBtn = rootView.findViewById(R.id.btn_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                clear();
            }
        });

        // The contract comes from the intent data, or else from the state saved in
        // onSaveInstanceState. Without it the screen has nothing to load and finishes.
        if (getIntent() != null) {
            contractUri = getIntent().getData();
        } else if (savedInstanceState != null) {
            contractUri = savedInstanceState.getParcelable("contractUri");
        }

        if (contractUri == null) {
            AcoLog.w(TAG, "no contractUri");
            finish();
        }


        // The form is reset and focused at once. Lookups stay inert until the task below delivers
        // weightingData.
        nextAnimal();
        // onPostExecute runs on the UI thread, so assigning weightingData there is ordered with
        // the listeners that read it. The partner name becomes the screen title.
        new LoadWeightingDataTask(this) {

            @Override
            protected void onPostExecute(final BusinessData weightingData) {
                AnimalWeightingActivity.this.weightingData = weightingData;
                AnimalWeightingActivity.this.setTitle(weightingData.getContractData().getPartnerName());
            }
        }.execute(contractUri);

        // The scale sends two actions: connection state and weight readings. The flagged
        // registerReceiver form exists from API 33 on, and RECEIVER_EXPORTED lets broadcasts from
        // other apps arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.torsatec.mdc.reporting.Scale.state");
        filter.addAction("ch.torsatec.mdc.reporting.Scale.weight");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scaleEventReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scaleEventReceiver, filter);
        }
        // Starting as disconnected starts the outage timer. If no scale device is configured, this
        // switches straight to manual entry.
        handleScaleState(ConnectionState.DISCONNECTED, null);
    }


    //places warnings, buttons and the comment group by hand around the keyboard view
    protected void completeLayout(ViewGroup rootView) {
        View keyboardView = keyboard.getKeyboardView();
        View cgroup = rootView.findViewById(R.id.comment_group);
        int keyboardWidth = keyboardView.getWidth();
        // Width left of the keyboard minus 20 pixels, given to the comment group. For example, a
        // 1080-wide root with a 600-wide keyboard gives 460.
        int vorrat = rootView.getWidth() - keyboardWidth - 20;

        // Warnings fill the space from below the tax group down to the top of the keyboard.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        lp.addRule(RelativeLayout.BELOW, taxGroup.getId());
        lp.addRule(RelativeLayout.ABOVE, keyboardView.getId());
        lp.leftMargin = 50;
        warningsScrollview.setLayoutParams(lp);

        // Both save buttons share one set of parameters and sit in the same spot. This works
        // because refreshWarningsAndButtons never makes both visible at once.
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        lp.addRule(RelativeLayout.ALIGN_TOP, keyboardView.getId());
        lp.leftMargin = 50;
        saveBtn.setLayoutParams(lp);
        saveIgnoreBtn.setLayoutParams(lp);

        // Close sits on the left 250 pixels below the keyboard top, and clear mirrors it just left
        // of the keyboard.
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        lp.addRule(RelativeLayout.ALIGN_TOP, keyboardView.getId());
        lp.leftMargin = 50;
        lp.topMargin = 250;
        closeBtn.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, keyboardView.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, keyboardView.getId());
        lp.rightMargin = 50;
        lp.topMargin = 250;
        clearBtn.setLayoutParams(lp);

        // The comment group spans from below the clear button to the bottom, using the width
        // computed above.
        lp = new RelativeLayout.LayoutParams(
                vorrat, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, keyboardView.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        lp.addRule(RelativeLayout.BELOW, clearBtn.getId());
        lp.topMargin = 50;
        lp.bottomMargin = 10;
        lp.rightMargin = 50;
        lp.leftMargin = 50;
        cgroup.setLayoutParams(lp);

        rootView.recomputeViewAttributes(saveBtn);
        rootView.recomputeViewAttributes(closeBtn);
        rootView.recomputeViewAttributes(clearBtn);
        rootView.recomputeViewAttributes(cgroup);
        rootView.recomputeViewAttributes(saveIgnoreBtn);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is ignored, for example when the receiver was never
        // registered because onCreate finished early.
        if (scaleEventReceiver != null) {
            try {
                unregisterReceiver(scaleEventReceiver);
            } catch (Exception ignore) {
            }
        }
        super.onDestroy();
    }

    protected void shortNumberChanged(final CharSequence text) {
        // Lookups are skipped without a text, before the data has loaded, or while the per-animal
        // manual override is active.
        if (text == null || weightingData == null || weightMgr.isManualWeightingOverwrite()) {
            return;
        }
        // findAnimal returns either an AnimalData on a match or an AnimalAccessState explaining
        // why there is none. The cast below relies on that.
        Object animalState = weightingData.findAnimal(text.toString());
        if (animalState instanceof AnimalData) {
            warningsView.setText(null);
            processAnimal((AnimalData) animalState);
            return;
        }

        switch ((BusinessData.AnimalAccessState) animalState) {
            case CONTINUE_WITH_CHECK_DIGIT:
                // Appending the dot changes the text and so calls this method again with the dot
                // included. The warning asks the operator to type the check digit next.
                nrShortView.append(".");
                warningsView.setText(getResources().getText(R.string.warn_checkdigit_required));
                break;
            case CONTINUE_WITH_LONG_NUMBER:
                warningsView.setText(getResources().getText(R.string.warn_short_number_not_unique));
                // Focus moves to the long number field, where longNumberChanged does the lookup.
                nrLongView.setAppFocus(true);
                break;
            case INVALID_NUMBER:
                warningsView.setText(null);
                break;
            case NO_SUCH_ANIMAL:
                warningsView.setText(getResources().getText(R.string.warn_no_such_animal));
                break;

        }
    }

    protected void longNumberChanged(final CharSequence charSequence) {
        if (charSequence == null || weightMgr.isManualWeightingOverwrite()) {
            return;
        }
        // The lookup only runs once the long number exceeds 13 characters, which is past the third
        // separator dot inserted below.
        if (charSequence.length() > 13 && weightingData != null) {
            Object animalState = weightingData.findAnimal(charSequence.toString());
            if (animalState instanceof AnimalData) {
                warningsView.setText(null);
                processAnimal((AnimalData) animalState);
            } else {
                // Ordinal 2 shows the not-found warning, and any other non-match state clears the
                // warnings.
                int state = ((BusinessData.AnimalAccessState) animalState).ordinal();
                switch (state) {
                    case 2:
                        warningsView.setText(getResources().getText(R.string.warn_no_such_animal));
                        break;
                    default:
                        warningsView.setText(null);
                }
            }
        }
        // A dot is appended when the length reaches 3, 8 or 13 while growing. Typing "756" gives
        // length 3 and becomes "756.". The append calls this method again with length 4, which
        // inserts nothing. Deleting back to length 3 is not growth, so no dot is added then.
        int l = charSequence.length();
        boolean growing = l > lastLongLength;
        lastLongLength = l;
        if ((l == 3 || l == 8 || l == 13) && growing) {
            nrLongView.append(".");
        }
    }

    private void refreshWarningsAndButtons() {
        // Reruns from every weight, bay or valuation change and every scale reading. It rebuilds
        // the warning text from scratch and then decides which save button to show and whether to
        // enable it.
        Double weight = weightMgr.getWeight();
        // Nothing can be saved while the weight field is disabled or read-only (for example an
        // already weighted animal on display) or while there is no positive weight. Both buttons
        // are then hidden and the warnings are left untouched.
        if (weightMgr.isReadOnly() ||
                !weightMgr.isEnabled() ||
                weight == null || weight <= 0) {
            saveBtn.setVisibility(View.GONE);
            saveIgnoreBtn.setVisibility(View.GONE);
            return;
        }

        StringBuilder warnings = new StringBuilder();
        // Minimum and maximum weights come from integer resources. At most one of the two warnings
        // is added.
        if (weight < getResources().getInteger(R.integer.animals_min_weight)) {
            if (warnings.length() != 0) {
                warnings.append('\n');
            }
            warnings.append(getResources().getString(R.string.message_animal_min_weight,
                    getResources().getInteger(R.integer.animals_min_weight)));
        } else if (weight > getResources().getInteger(R.integer.animals_max_weight)) {
            if (warnings.length() != 0) {
                warnings.append('\n');
            }
            warnings.append(getResources().getString(R.string.message_animal_max_weight,
                    getResources().getInteger(R.integer.animals_max_weight)));
        }

        //if known animal, check days since last weighting and tzw
        if (!isUnknownAnimal) {
            // For a known animal, currentAnimalId must name an animal in weightingData, because
            // the result is cast without a check.
            AnimalData animal =
                    (AnimalData) weightingData.findAnimal(currentAnimalId);
            if (animal.lastWeight != null) {
                // Whole days between the contract date and the last weighting, truncated by the
                // integer division by ONE_DAY.
                int daysSinceLastWeighting = Long.valueOf(
                        (weightingData.getContractData().getContractDate().getTime() -
                                animal.lastWeightingDate.getTime()) / ONE_DAY).intValue();

                if (daysSinceLastWeighting <
                        getResources().getInteger(R.integer.animals_min_days_since_last_weighting)) {
                    if (warnings.length() != 0) {
                        warnings.append('\n');
                    }
                    warnings.append(getResources().getString(R.string.message_animals_min_days_since_last_weighting,
                            getResources().getInteger(R.integer.animals_min_days_since_last_weighting)));
                } else if (daysSinceLastWeighting >
                        getResources().getInteger(R.integer.animals_max_days_since_last_weighting)) {
                    if (warnings.length() != 0) {
                        warnings.append('\n');
                    }
                    warnings.append(getResources().getString(R.string.message_animals_max_days_since_last_weighting,
                            getResources().getInteger(R.integer.animals_max_days_since_last_weighting)));
                }
                // tzw is only computed after at least one day, which avoids dividing by zero.
                // Weighing 120 after 100 forty days earlier gives (20 * 1000) / 40 = 500, compared
                // with the tzw limits and shown as "500 g/Tg".
                if (daysSinceLastWeighting > 0) {
                    int tzw = Double.valueOf(
                            (weight - animal.lastWeight) * 1000 /
                                    daysSinceLastWeighting).intValue();
                    if (tzw < getResources().getInteger(R.integer.animals_min_tzw)) {
                        if (warnings.length() != 0) {
                            warnings.append('\n');
                        }

                        warnings.append(getResources().getString(R.string.message_animals_min_tzw,
                                tzw, getResources().getInteger(R.integer.animals_min_tzw)));
                    } else if (tzw > getResources().getInteger(R.integer.animals_max_tzw)) {
                        if (warnings.length() != 0) {
                            warnings.append('\n');
                        }
                        warnings.append(getResources().getString(R.string.message_animals_max_tzw,
                                tzw, getResources().getInteger(R.integer.animals_max_tzw)));
                    }
                    tzwView.setText(DECIMAL_FORMATQ.format(tzw) + " g/Tg");
                } else {
                    tzwView.setText(null);
                }
            }
        }
        // A checked radio id above zero means a valuation is selected. After clearCheck the id is
        // -1.
        boolean isValuated = taxGroup.getCheckedRadioButtonId() > 0;
        boolean valuationOk = true;
        // On assessment contracts, a weight of 380 or more needs a valuation. Both this warning
        // and a missing bay set valuationOk to false, which hides both save buttons even though
        // the warning text is shown.
        if (weightingData.getContractData().getContractType().isAssessment() && weight >= 380 && !isValuated) {
            if (warnings.length() != 0) {
                warnings.append('\n');
            }
            warnings.append(getResources().getString(R.string.warn_no_valuation));
            valuationOk = false;
        }
        if (bayView.getText() == null || bayView.getText().length() == 0) {
            if (warnings.length() != 0) {
                warnings.append('\n');
            }
            warnings.append(getResources().getString(R.string.warn_no_bay));
            valuationOk = false;
        }
        warningsView.setText(warnings);
        // weightOk is -1 for a disabled or read-only field, 0 for manual or stable readings, and 1
        // for an unstable scale reading. A visible button is enabled only at 0, so an unsteady
        // scale shows a disabled button until the reading settles.
        if (weightMgr.weightOk() < 0 || !valuationOk) {
            saveBtn.setVisibility(View.GONE);
            saveIgnoreBtn.setVisibility(View.GONE);
        } else if (warnings.length() == 0) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setEnabled(weightMgr.weightOk() == 0);
            saveIgnoreBtn.setVisibility(View.GONE);
        } else {
            saveBtn.setVisibility(View.GONE);
            saveIgnoreBtn.setVisibility(View.VISIBLE);
            saveIgnoreBtn.setEnabled(weightMgr.weightOk() == 0);
        }
    }

    private void processUnknownAnimal() {
        // No lookup is done. Whatever the number fields hold is later written into the note by
        // saveAnimal, and the weight field is unlocked for entry.
        warningsView.setText(null);
        currentAnimalId = null;
        isUnknownAnimal = true;
        this.commentsGroup.setVisibility(View.VISIBLE);
        weightMgr.setReadOnly(false);
        weightMgr.setEnabled(true);
        weightMgr.focusOnWeight();
    }

    private void processAnimal(final AnimalData animal) {
        // The number fields are locked and show the animal's own short and long numbers. Comments
        // become available for the matched animal.
        this.currentAnimalId = animal.getServerId();
        this.commentsGroup.setVisibility(View.VISIBLE);
        nrShortView.setReadOnly(true);
        nrShortView.setText(animal.getNumberShort());
        nrLongView.setReadOnly(true);
        nrLongView.setText(animal.getNumberLong());
        animalDetailsView.setText(animal.description);
        // When a previous weight exists, the details gain that weight, its date and the days
        // since, computed like refreshWarningsAndButtons does.
        if (animal.getLastWeight() != null) {
            int daysSinceLastWeighting =
                    Long.valueOf(
                            (weightingData.getContractData().getContractDate().getTime() -
                                    animal.lastWeightingDate.getTime()) / ONE_DAY).intValue();
            animalDetailsView.append("\n" + getResources().getString(R.string.animal_infow, animal.getLastWeight(),
                    animal.getLastWeightingDate(),
                    daysSinceLastWeighting));
        }
        // An animal that was already weighted is shown with its stored values, all read-only. The
        // weight field is enabled but read-only, so weightOk is -1 and no save button appears;
        // clear then offers to delete the stored weighting.
        if (animal.getCurrentWeight() != null) {
            warningsView.setText(getResources().getString(R.string.warn_allready_weighted));
            commentsView.setText(animal.getCurrentComment());
            // The default is the "-" entry. A stored group that matches none of the letters also
            // falls back to it.
            int idx = groupValues.length; //the empty group
            if (animal.getCurrentGroup() != null) {
                for (int i = 0; i < groupValues.length; i++) {
                    if (groupValues[i].equals(animal.getCurrentGroup())) {
                        idx = i;
                        break;
                    }
                }
            }
            groupSpinner.setSelection(idx);
            groupSpinner.setEnabled(false);
            bayView.setText(animal.getCurrentBay());
            bayView.setReadOnly(true);
            commentsView.setReadOnly(true);
            weightMgr.setEnabled(true);
            weightMgr.setReadOnly(true);
            weightMgr.setWeight(animal.getCurrentWeight());
            String valuation = animal.getCurrentValuation();
            // The stored valuation string is mapped back to its radio button. An unrecognised
            // string leaves tpid at -1, so nothing is checked.
            int tpid = -1;
            if (valuation != null) {
                switch (animal.getCurrentValuation()) {
                    case "H":
                        tpid = R.id.tax_h;
                        break;
                    case "C":
                        tpid = R.id.tax_c;
                        break;
                    case "+T":
                        tpid = R.id.tax_t;
                        break;
                    case "-TAX":
                        tpid = R.id.tax_tax;
                        break;
                }
            }
            if (tpid > 0) {
                taxGroup.check(tpid);
            }
            // The valuation buttons are disabled so the stored valuation can't be changed.
            // nextAnimal enables them again.
            for (int i = 0; i < taxGroup.getChildCount(); i++) {
                taxGroup.getChildAt(i).setEnabled(false);
            }
        } else {
            // For an animal not yet weighted, the weight field is unlocked. focusOnWeight only
            // moves focus when entry is manual.
            weightMgr.setReadOnly(false);
            weightMgr.setEnabled(true);
            weightMgr.focusOnWeight();
        }
    }

    private void nextAnimal() {
        // Resets everything for the next animal. weightMgr.setEnabled(false) also empties and
        // locks the weight field through setVisibility.
        currentAnimalId = null;
        isUnknownAnimal = false;
        lastLongLength = 0;
        nrShortView.setText(null);
        nrShortView.setReadOnly(false);

        nrLongView.setText(null);
        nrLongView.setReadOnly(false);

        weightMgr.setEnabled(false);

        tzwView.setText(null);
        animalDetailsView.setText(null);
        taxGroup.clearCheck();
        warningsView.setText(null);
        commentsView.setText(null);
        commentsGroup.setVisibility(View.GONE);
        commentsView.setReadOnly(false);
        clearBtn.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.GONE);
        saveIgnoreBtn.setVisibility(View.GONE);

        for (int i = 0; i < taxGroup.getChildCount(); i++) {
            taxGroup.getChildAt(i).setEnabled(true);
        }

        int idx = groupValues.length; //the empty group
        // The group of the last save is restored, or "-" when there was none or it isn't in
        // groupValues.
        if (lastGroup != null) {
            for (int i = 0; i < groupValues.length; i++) {
                if (lastGroup.equals(groupValues[i])) {
                    idx = i;
                    break;
                }
            }
        }
        groupSpinner.setSelection(idx);
        groupSpinner.setEnabled(true);

        bayView.setText(lastBay);
        bayView.setReadOnly(false);

        // With a remembered bay the operator starts at the short number, and otherwise at the bay.
        if (lastBay != null) {
            nrShortView.setAppFocus(true);
        } else {
            bayView.setAppFocus(true);
        }

        // The manual override from the options menu lasts for one animal only.
        weightMgr.setManualWeightingOverwrite(false);
    }

    private void commentClick() {
        // Passes the current comment and the contract type name to the editor. onActivityResult
        // writes the edited comment back, and weightingData must already be loaded.
        Intent intent = new Intent();
        intent.setClass(this, EditCommentActivity.class);
        intent.putExtra("comment", commentsView.getText());
        intent.putExtra("contractType", weightingData.getContractData().getContractType().getName());
        startActivityForResult(intent, EDIT_COMMENT);
    }

    protected void saveAnimal() {
        // An empty bay is saved as null.
        String bay = (bayView.getText() == null || bayView.getText().length() <= 0) ? null
                : bayView.getText().toString();

        // A spinner position past the group letters is the "-" entry and becomes null.
        String group = groupSpinner.getSelectedItemPosition() < groupValues.length ?
                groupValues[groupSpinner.getSelectedItemPosition()] : null;

        // Bay and group are remembered before saving so nextAnimal can prefill them.
        lastBay = bay;
        lastGroup = group;
        Double weight = weightMgr.getWeight();
        String valuation = null;
        // The checked radio button becomes the valuation string, the reverse of the mapping in
        // processAnimal. No selection gives null.
        switch (taxGroup.getCheckedRadioButtonId()) {
            case R.id.tax_h:
                valuation = "H";
                break;
            case R.id.tax_c:
                valuation = "C";
                break;
            case R.id.tax_t:
                valuation = "+T";
                break;
            case R.id.tax_tax:
                valuation = "-TAX";
                break;

        }
        String comment = (commentsView.getText() == null || commentsView.getText().length() <= 0) ? null
                : commentsView.getText().toString();
        String nr;
        // The long number is preferred once it has more than two characters, otherwise the short
        // number is used, otherwise null. Only the unknown-animal note uses it.
        if (nrLongView.getText() != null && nrLongView.getText().length() > 2) {
            nr = nrLongView.getText().toString();
        } else if (nrShortView.getText() != null && nrShortView.getText().length() > 0) {
            nr = nrShortView.getText().toString();
        } else {
            nr = null;
        }
        // For a known animal the weighting is recorded in BusinessData and SaveTask writes it as a
        // position. If the id no longer resolves to an animal, the method returns without saving
        // or resetting the form.
        if (!isUnknownAnimal) {
            Object anObject = weightingData.findAnimal(currentAnimalId);
            AnimalData animal = null;
            if (anObject instanceof AnimalData) {
                animal = (AnimalData) anObject;
            }
            if (animal == null) {
                return;
            }
            weightingData.addWeighting(animal.getServerId(), weight, valuation, bay, group, comment);
            new SaveTask(this, weightingData.getContractData().getContractUri()).execute(animal);
        } else {
            // With nr "123", weight 85.25, group "B", bay "12", valuation "C" and no comment, the
            // note reads "123 : 85.25 kg " followed by the bay label, " B12 C".
            StringBuilder sb = new StringBuilder();
            if (nr != null) {
                sb.append(nr);
                sb.append(" : ");
            }
            if (weight != null) {
                sb.append(DECIMAL_FORMATQ.format(weight));
                sb.append(" kg ");
            }
            String b = ((group == null) ? "" : group) + ((bay == null) ? "" : bay);
            sb.append(getResources().getString(R.string.bay) + " " + b);
            if (valuation != null) {
                sb.append(" " + valuation);
            }
            if (comment != null) {
                sb.append(" " + comment);
            }
            new SaveTask(this, weightingData.getContractData().getContractUri()).execute(sb.toString());
        }

        // The form is reset right after the background task starts, so the task must not depend on
        // the view state.
        nextAnimal();
    }

    private void clear() {
        // Without a current animal, or for one not yet weighted, clearing only resets the form.
        // Otherwise the user is asked whether the stored weighting should also be deleted.
        AnimalData animal =
                currentAnimalId == null ? null : (AnimalData) weightingData.findAnimal(currentAnimalId);
        if (animal == null || animal.getCurrentWeight() == null) {
            nextAnimal();
            return;
        }

        // The ids are captured for the dialog callbacks because nextAnimal clears currentAnimalId
        // before the delete runs.
        final String aid = this.currentAnimalId;
        final String sid = animal.getServerId();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getText(R.string.delete_weighting_question));
        // The positive button only resets the form and keeps the stored weighting.
        dialogBuilder.setPositiveButton(R.string.del_clear,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextAnimal();
                    }
                });

        // The negative button removes the weighting from BusinessData, resets the form, and
        // deletes the contract's positions whose productId is this animal's server id. This delete
        // runs on the UI thread.
        dialogBuilder.setNegativeButton(R.string.del_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                weightingData.removeWeighting(aid);
                nextAnimal();
                getContentResolver()
                        .delete(Contracts.Position.contentUri(weightingData.getContractData().getContractUri()),
                        "productId = ?", new String[]{sid});
            }
        });
        dialogBuilder.create().show();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the contract URI so onCreate can recover it when the intent carries none.
        if (contractUri != null) {
            savedInstanceState.putParcelable("contractUri", contractUri);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the comment stays unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case (EDIT_COMMENT):
                commentsView.setText(data.getExtras().getString("comment"));
                break;
        }
    }

    final BroadcastReceiver scaleEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // State broadcasts carry the ConnectionState ordinal; weight broadcasts carry the
            // reading and a stability flag.
            if ("ch.torsatec.mdc.reporting.Scale.state".equals(intent.getAction())) {
                ConnectionState[] states = ConnectionState.values();
                int stateId = intent
                        .getIntExtra("stateId", ConnectionState.DISCONNECTED.ordinal());
                // A missing or out-of-range ordinal is treated as DISCONNECTED.
                ConnectionState cs = (stateId >= 0 && stateId < states.length)
                        ? states[stateId] : ConnectionState.DISCONNECTED;
                String stateDescription = intent
                        .getStringExtra("description");
                handleScaleState(cs, stateDescription);
            } else if ("ch.torsatec.mdc.reporting.Scale.weight".equals(intent.getAction())) {
                // A weight broadcast without extras counts as 0.0 and unstable, which leaves both
                // save buttons hidden.
                double currentWeight =
                        intent.getDoubleExtra("currentWeight", 0.0);
                boolean constant = intent.getBooleanExtra("constant", false);
                handleIncommingWeight(currentWeight, constant);
            }
        }
    };

    /**
     * Wraps the weight field and its unit label. It combines four flags (manual mode, per-animal
     * override, read-only, enabled) into the field's editability, the weight source and the
     * weightOk code, and setVisibility reapplies them after every setter.
     */
    static class WeightManager {
        /**
         * NF rounds to a whole number for display, so 82.6 shows as "83". NF1 parses manually
         * typed text, where "82.5" yields 82.5.
         */
        static NumberFormat NF = new DecimalFormat("####0");
        static NumberFormat NF1 = new DecimalFormat("#####.#");

        final MdcEditText weightView;
        final TextView weightUomView;

        public WeightManager(MdcEditText weightView, TextView weightUomView) {
            this.weightView = weightView;
            this.weightUomView = weightUomView;
            // The manager starts disabled, so this first setVisibility empties and locks the
            // field.
            setVisibility();
        }

        public boolean isManualWeightingOverwrite() {
            return manualWeightingOverwrite;
        }

        public void setManualWeightingOverwrite(boolean manualWeightingOverwrite) {
            this.manualWeightingOverwrite = manualWeightingOverwrite;
            setVisibility();
        }

        /**
         * manualWeighting is the mode set from the preference or the scale dialogs, and
         * manualWeightingOverwrite is the per-animal override from the menu. Either one makes the
         * field editable and makes getWeight read its text.
         */
        boolean manualWeighting = false;
        boolean manualWeightingOverwrite = false;
        boolean readOnly = false;
        boolean enabled = false;
        boolean weightIsStable = false;
        /**
         * The last scale reading, kept unrounded whether or not it is displayed.
         */
        double currentScaleWeight;

        public boolean isManualWeighting() {
            return manualWeighting;
        }

        public void setManualWeighting(boolean manualWeighting) {
            this.manualWeighting = manualWeighting;
            setVisibility();
        }

        /**
         * Shows a stored weight for an already weighted animal. It leaves currentScaleWeight
         * untouched.
         */
        public void setWeight(double weight) {
            weightView.setText(NF.format(weight));
        }

        /**
         * Every scale reading is stored. It is only displayed in scale mode on an editable field,
         * so a read-only field keeps its stored weight on screen while getWeight in scale mode
         * still returns the latest reading.
         */
        public void setWeight(double weight, boolean constant) {
            currentScaleWeight = weight;
            weightIsStable = constant;
            if (manualWeighting || manualWeightingOverwrite || readOnly) {
                return;
            }
            weightView.setText(NF.format(weight));

        }

        private void setVisibility() {
            // When enabled, the field is editable only in manual mode or override and never while
            // read-only. When disabled, it is emptied and locked.
            if (enabled) {
                weightView.setReadOnly(readOnly || !(manualWeighting || manualWeightingOverwrite));

            } else {
                weightView.setText(null);
                weightView.setReadOnly(true);
            }
        }

        public double getWeight() {
            // In manual mode the typed text is parsed, and empty or unparsable text gives 0.0,
            // which hides the save buttons. In scale mode the last reading is returned, 0.0 before
            // any reading has arrived.
            if (manualWeighting || manualWeightingOverwrite) {
                try {
                    return (NF1.parse(weightView.getText().toString()).doubleValue());
                } catch (Exception e) {
                    return (0.0);
                }
            }
            return (currentScaleWeight);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            setVisibility();
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            setVisibility();
        }

        public int weightOk() {
            // -1 means the weight can't be saved, 0 means it can be saved now, and 1 means a scale
            // reading is still unstable.
            if (!enabled || readOnly) {
                return (-1);
            }
            if (manualWeighting || manualWeightingOverwrite ||
                    weightIsStable) {
                return (0);
            }
            return (1);
        }

        public void focusOnWeight() {
            // Focus only moves to a field the user can actually type into.
            if (enabled && !readOnly && (manualWeighting || manualWeightingOverwrite)) {
                weightView.setAppFocus(true);
            }
        }

    }

    private void handleScaleState(ConnectionState connectionState, final String stateDescription) {
        // Runs on every state broadcast and once from onCreate. The 15-second limits are checked
        // only when a call arrives, so a dialog appears with the first broadcast after the limit,
        // not at the limit itself.
        AcoLog.d(TAG, "connectionState: " + connectionState.name());
        final Activity ctx = AnimalWeightingActivity.this;
        AlertDialog.Builder dialogBuilder = null;
        // In scale mode without a connection, the outage timer starts. No configured scale device
        // switches to manual at once. Otherwise a dialog offers manual entry after 15 seconds,
        // provided no other dialog holds dialogActive.
        if (connectionState != ConnectionState.CONNECTED && !weightMgr.isManualWeighting()) {
            if (disconnectedSince == null) {
                disconnectedSince = System.currentTimeMillis();
            }
            if (null == Preferences.getScaleDevice(ctx)) {
                weightMgr.setManualWeighting(true);
            } else {
                if (System.currentTimeMillis() - disconnectedSince > 15000 &&
                        dialogActive.compareAndSet(false, true)) {
                    dialogBuilder = new AlertDialog.Builder(ctx);
                    dialogBuilder.setMessage(getResources().getText(R.string.scale_disconnected_question));
                    dialogBuilder
                            .setPositiveButton(R.string.scale_disconnected_continue, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    weightMgr.setManualWeighting(true);
                                }
                            });
                    dialogBuilder.setNegativeButton(R.string.scale_disconnected_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AnimalWeightingActivity.this.finish();
                                }
                            });
                    // Dismissal, including after either button, releases dialogActive so a later
                    // state change may show a dialog again.
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogActive.set(false);
                        }
                    });

                    dialogBuilder.create().show();
                }
            }
        } else {
            // Connected, or already in manual mode, resets the outage timer.
            disconnectedSince = null;
        }

        // While the scale is connected but entry is manual without the preference demanding it, a
        // dialog offers returning to scale mode after 15 seconds.
        if (connectionState == ConnectionState.CONNECTED && weightMgr.isManualWeighting() &&
                !Preferences.isManualWeightEntry(this)) {
            if (connectedSince == null) {
                connectedSince = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - connectedSince > 15000 &&
                    dialogActive.compareAndSet(false, true)) {
                dialogBuilder = new AlertDialog.Builder(ctx);
                dialogBuilder.setMessage(getResources().getText(R.string.scale_connected_question));
                dialogBuilder
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                weightMgr.setManualWeighting(false);
                            }
                        });
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogActive.set(false);
                    }
                });
                dialogBuilder.create().show();
            }

        } else {
            connectedSince = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.animal_weighting_options, menu);
        // The override applies to the current animal until nextAnimal clears it. Returning false
        // leaves the menu's default handling in place.
        menu.findItem(R.id.manual_weight_entry).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                weightMgr.setManualWeightingOverwrite(true);
                return false;
            }
        });
        // Lets a weight be taken for an animal not in the contract data.
        menu.findItem(R.id.unknown_animal).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                processUnknownAnimal();
                return false;
            }
        });
        return (true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Manual entry can only be chosen for an editable weight field that is not already in
        // manual mode.
        MenuItem menuItem = menu.findItem(R.id.manual_weight_entry);
        menuItem.setEnabled(weightMgr != null && weightMgr.isEnabled() && !weightMgr.isReadOnly() &&
                !weightMgr.isManualWeighting());
        return (true);
    }

    private void handleIncommingWeight(double weight, boolean weigthIsStable) {
        // Stores the reading in WeightManager, which shows it when appropriate, and then reruns
        // the save checks.
        AcoLog.d(TAG, Double.toString(weight) + (weigthIsStable ? " stabil" : " nicht stabil"));
        weightMgr.setWeight(weight, weigthIsStable);
        refreshWarningsAndButtons();
    }

    /**
     * Accepts either an AnimalData, written as a contract position with its configuration values,
     * or a String, appended to the contract's comment. Only the first parameter is used.
     */
    protected static class SaveTask extends AsyncTask<Object, Void, Void> {

        private final Context context;
        private final Uri contractUri;

        public SaveTask(Context context, Uri contractUri) {
            super();
            this.context = context;
            this.contractUri = contractUri;
        }

        /**
         * Helper that starts the same background write for an animal.
         */
        public static void saveAnimal(AnimalData animal, Uri contractUri, Context ctx) {
            new SaveTask(ctx, contractUri).execute(animal);
        }

        @Override
        protected Void doInBackground(Object... params) {
            Object p = params[0];
            Uri posUri;
            if (p instanceof AnimalData) {
                AnimalData animal = (AnimalData) p;
                ContentValues cv = new ContentValues();
                // The position carries the animal's server id and its current weight as the
                // quantity.
                cv.put("productId", animal.getServerId());
                cv.put("quantity", animal.getCurrentWeight());
                posUri = context.getContentResolver().insert(Contracts.Position.contentUri(contractUri),
                        cv);
                Uri bayUri = null;
                Uri groupUri = null;
                Uri valuationUri = null;
                Uri commentUri = null;
                Cursor c = null;
                // The configuration rows under the new position are read, and each row's URI is
                // kept by its configType. Other types are ignored, and for a repeated type the
                // last row wins.
                try {
                    c = context.getContentResolver()
                            .query(Contracts.ConfigPosition.contentUri(posUri), new String[]{"_id",
                                    "configType"}, null, null, null);
                    while (c.moveToNext()) {
                        Uri u = ContentUris.withAppendedId(Contracts.ConfigPosition.contentUri(posUri), c.getLong(0));
                        switch (c.getString(1)) {
                            case "bay":
                                bayUri = u;
                                break;
                            case "group":
                                groupUri = u;
                                break;
                            case "valuation":
                                valuationUri = u;
                                break;
                            case "comment":
                                commentUri = u;
                                break;
                        }
                    }

                } finally {
                    try {
                        c.close();
                    } catch (Exception ign) {
                    }
                }
                // All four configuration rows are needed. If any is missing, the failure is
                // reported and logged, and the task stops before writing any value.
                if (bayUri == null || groupUri == null || commentUri == null ||
                        valuationUri == null) {
                    Exception e = new Exception("missing config on animal " + animal.getServerId());
                    AcoLog.submitException(e);
                    AcoLog.e(TAG, "missing config on animal", e);
                    return null;
                }
                // Each value goes into the row's stringValue column. Null bay, group, valuation or
                // comment values are written as null.
                ContentValues bayCv = new ContentValues();
                bayCv.put("stringValue", animal.getCurrentBay());
                context.getContentResolver().update(bayUri, bayCv, null, null);
                ContentValues groupCv = new ContentValues();
                groupCv.put("stringValue", animal.getCurrentGroup());
                context.getContentResolver().update(groupUri, groupCv, null, null);
                ContentValues valuationCv = new ContentValues();
                valuationCv
                        .put("stringValue", animal.getCurrentValuation());
                context.getContentResolver().update(valuationUri, valuationCv, null, null);
                ContentValues commentCv = new ContentValues();
                commentCv.put("stringValue", animal.getCurrentComment());
                context.getContentResolver().update(commentUri, commentCv, null, null);
                // The provider method "close" is then called on the position, with its URI passed
                // in the extras.
                Bundle b = new Bundle();
                b.putParcelable("uri", posUri);
                context.getContentResolver().call(posUri, "close", null, b);

            } else {
                // The note is appended to the contract's existing comment on a new line, or
                // becomes the whole comment when none is set. With "A" stored and note "B", the
                // result is "A\nB".
                String str = (String) p;
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(contractUri,
                            new String[]{"comment"},
                            null,
                            null, null);
                    // The contract URI is expected to yield one row, whose first column is the
                    // comment.
                    cursor.moveToNext();
                    String comment;
                    if (!cursor.isNull(0)) {
                        comment = cursor.getString(0) + '\n' + str;
                    } else {
                        comment = str;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("comment", comment);
                    context.getContentResolver().update(contractUri, cv, null, null);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ign) {
                    }
                }

            }
            return null;
        }
    }
}
