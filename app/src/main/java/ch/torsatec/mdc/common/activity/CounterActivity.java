/*
 * Lets the user step a whole-number count up or down and hands it back together with a
 * time-stamped log of each step. onCreate reads the title, unit and any earlier log and quantity
 * from the intent extras. add() changes the count and appends one log line to the shared details
 * buffer, and updateUi() copies both to the screen. OK returns count and log as RESULT_OK extras,
 * while cancel returns RESULT_CANCELED with an empty intent. Saved state holds log, count, unit
 * and title, so a restore rebuilds the same screen.
 */
package ch.torsatec.mdc.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class CounterActivity extends Activity {

	public static final String KEY_DETAILS = "details";
	public static final String KEY_QUANTITY = "quantity";
	public static final String KEY_TITLE = "title";
	public static final String KEY_UOM = "Uom";
	/**
	 * Pads to at least two digits: 7 gives "07", 123 gives "123" and -1 gives "-01".
	 */
	private static final NumberFormat NF = new DecimalFormat("##00");
	private static final DateFormat DF = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);
	private static final String TAG = CounterActivity.class.getSimpleName();
	private ImageButton okButton;
	private ImageButton cancelButton;
	private String uom;
	/**
	 * Whole log text shown under the counter: any details passed in first, then one line per plus
	 * or minus press.
	 */
	StringBuilder details;
	int count;
	private TextView countView;
	private TextView detailsView;
	private ImageButton minusButton;
	private ImageButton plusButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = getLayoutInflater();
		View cv = li.inflate(R.layout.counter, null);
		setContentView(cv);
		InsetsHelper.handleInsets((ViewGroup) cv);

		// The title is replaced only when the extra is present and not null; otherwise the
		// activity keeps its default title.
		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_TITLE)
				&& getIntent().getExtras().getString(KEY_TITLE) != null) {
			setTitle(getIntent().getExtras().getString(KEY_TITLE));
		}
		okButton = (ImageButton) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(KEY_QUANTITY, count);
				data.putExtra(KEY_DETAILS, details.toString());
				setResult(Activity.RESULT_OK, data);
				finish();

			}
		});
		cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(Activity.RESULT_CANCELED, data);
				finish();

			}
		});
		minusButton = (ImageButton) findViewById(R.id.btn_minus);
		minusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				add(-1);
			}
		});
		plusButton = (ImageButton) findViewById(R.id.btn_plus);
		plusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				add(+1);
			}
		});
		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_UOM)) {
			uom = getIntent().getExtras().getString(KEY_UOM);
		}
		count = 0;
		details = new StringBuilder();

		detailsView = (TextView) findViewById(R.id.details);
		countView = (TextView) findViewById(R.id.count);

		// Earlier details are adopted only when their trimmed text is longer than one character,
		// and only then is the passed quantity read, so a quantity sent without details starts the
		// count at 0.
		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_DETAILS)) {
			if (getIntent().getExtras().getString(KEY_DETAILS) != null) {
				String det = getIntent().getExtras().getString(KEY_DETAILS);
				if (det.trim().length() > 1) {
					details.append(det);
					count = getIntent().getIntExtra(KEY_QUANTITY, 0);
				}
			}
		}
		updateUi();
	}

	/**
	 * Example: count 2 and delta -1 give count 1 and append "<date time> (-1) = 01 kg" when the
	 * unit is kg. The label depends only on the sign of delta.
	 */
	protected void add(int delta) {
		count = count + delta;
		details.append(DF.format(new Date()));
		if (delta < 0) {
			details.append(" (-1) = ");
		} else {
			details.append(" (+1) = ");
		}
		details.append(NF.format(count) + " " + uom);
		details.append('\n');

		updateUi();
	}

	protected void updateUi() {
		detailsView.setText(details);
		countView.setText(NF.format(count));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The full log is saved, including any text that came with the intent, so a restore can
		// replace the buffer instead of appending to it.
		outState.putString(KEY_DETAILS, details.toString());
		outState.putInt(KEY_QUANTITY, count);
		outState.putString(KEY_UOM, uom);
		outState.putString(KEY_TITLE, getTitle().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The unit is restored only when the saved state also holds the log.
		if (savedInstanceState.containsKey(KEY_DETAILS) && savedInstanceState.containsKey(KEY_UOM)) {
			uom = savedInstanceState.getString(KEY_UOM);
		}
		if (savedInstanceState.containsKey(KEY_TITLE)) {
			setTitle(savedInstanceState.getString(KEY_TITLE));
		}
		if (savedInstanceState.containsKey(KEY_DETAILS)) {
			// the saved text already contains the details passed in with the intent
			details.setLength(0);
			details.append(savedInstanceState.getString(KEY_DETAILS));
		}
		if (savedInstanceState.containsKey(KEY_QUANTITY)) {
			count = savedInstanceState.getInt(KEY_QUANTITY);
		}
		updateUi();
		super.onRestoreInstanceState(savedInstanceState);
	}
}
