/*
 * Times one or more start/stop intervals and returns their total in the unit from the "Uom" extra.
 * Finished intervals live in the parallel startTimes and stopTimes lists, and startTime stays
 * non-null only while the watch runs. A Handler message, re-posted every second, refreshes the
 * hour, minute and second fields. updateDescription() rebuilds the details text from both lists
 * and computes the quantity that OK returns. Details passed in are parsed back into intervals so a
 * new session extends them, and state is saved as long arrays.
 */
package ch.torsatec.mdc.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.util.AcoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StopWatchActivity extends Activity {

	private static final String HEADER = "Start      Stop     Dauer";
	public static final String KEY_DETAILS = "details";
	public static final String KEY_QUANTITY = "quantity";
	public static final String KEY_TITLE = "title";
	public static final String KEY_UOM = "Uom";
	private static final String KEY_STOPTIMES = "stopTimes";
	private static final String KEY_STARTTIMES = "startTimes";
	private static final String KEY_CURRENT_STARTTIME = "currentStartTime";
	/**
	 * Twenty characters, the width of "HH:mm:ss - HH:mm:ss ", so the total lines up under the
	 * per-interval durations.
	 */
	private static final String TOTAL0 = "Total               ";
	private static final NumberFormat NF = new DecimalFormat("##00");
	private static final DateFormat DF = new SimpleDateFormat(
			"HH:mm:ss", Locale.US);
	/**
	 * Matches lines such as "09:15:00 - 10:05:30 00:50 h": groups 1-3 hold the start, groups 4-6
	 * hold the stop, and any text after the stop is ignored.
	 */
	private static final Pattern TIME_PATTERN = Pattern.compile("\\s*(\\d\\d):(\\d\\d):(\\d\\d)[\\s-]*(\\d\\d):(\\d\\d):(\\d\\d).*");
	private static final String TAG = StopWatchActivity.class.getSimpleName();
	private ImageButton okButton;
	private ImageButton cancelButton;
	private String uom;
	TextView details;
	private TextView hours;
	private TextView minutes;
	private TextView seconds;
	private ImageButton startButton;
	private ImageButton stopButton;
	/**
	 * Index i of startTimes pairs with index i of stopTimes; both lists grow together in stopTimer
	 * and in parsing.
	 */
	private final List<Long> startTimes= new ArrayList<Long>();
	private final List<Long> stopTimes= new ArrayList<Long>();
	private Long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = getLayoutInflater();
		View cv = li.inflate(R.layout.stop_watch, null);
		setContentView(cv);
		InsetsHelper.handleInsets((ViewGroup) cv);

		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_TITLE)
				&& getIntent().getExtras().getString(KEY_TITLE) != null) {
			setTitle(getIntent().getExtras().getString(KEY_TITLE));
		}
		okButton = (ImageButton) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Double rv= updateDescription();
				Intent data = new Intent();
				data.putExtra(KEY_QUANTITY, rv);
				data.putExtra(KEY_DETAILS, details.getText().toString());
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
		startButton = (ImageButton) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startTimer();
			}
		});
		stopButton = (ImageButton) findViewById(R.id.btn_stop);
		stopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopTimer();
			}
		});

		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_UOM)) {
			uom = getIntent().getExtras().getString(KEY_UOM);
		}

		hours = (TextView) findViewById(R.id.hours);
		minutes = (TextView) findViewById(R.id.minutes);
		seconds = (TextView) findViewById(R.id.seconds);
		details = (TextView) findViewById(R.id.details);

		if (getIntent() != null && getIntent().getExtras().containsKey(KEY_DETAILS)) {
			if (getIntent().getExtras().getString(KEY_DETAILS) != null) {
				String det = getIntent().getExtras().getString(KEY_DETAILS);
				try {
					BufferedReader r= new BufferedReader(new StringReader(det));
					// skip the header line
					r.readLine();
					// Lines that do not match, such as the Total line, are skipped.
					String line=r.readLine();
					while(line != null) {
						Matcher m= TIME_PATTERN.matcher(line);
						if ( m.matches() ) {
							// Only time of day is stored, so each parsed interval is dated today.
							Calendar start= Calendar.getInstance();
							start.set(Calendar.MILLISECOND, 0);
							start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
							start.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
							start.set(Calendar.SECOND, Integer.parseInt(m.group(3)));
							Calendar stop= Calendar.getInstance();
							stop.set(Calendar.MILLISECOND, 0);
							stop.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
							stop.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
							stop.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
							// An interval crossing midnight is fixed by moving the start back a
							// day: 23:50:00 - 00:10:00 becomes 20 minutes.
							while(start.after(stop))
								start.add(Calendar.DAY_OF_YEAR, -1);
							startTimes.add(start.getTimeInMillis());
							stopTimes.add(stop.getTimeInMillis());
						}
						line= r.readLine();
					}
				} catch (IOException e) {
					AcoLog.w(TAG, "error while parsing description", e);
				}
			}
		}
		// Rebuilds the text in the current format. OK stays disabled until a stop adds an
		// interval.
		updateDescription();

		stopButton.setEnabled(false);
		startButton.setEnabled(true);
		okButton.setEnabled(false);
		cancelButton.setEnabled(true);
	}

	/**
	 * The first tick comes after one second. OK and cancel are disabled while running, so a result
	 * can only be given after a stop.
	 */
	protected void startTimer() {
		seconds.setText("00");
		minutes.setText("00");
		hours.setText("00");
		startTime = System.currentTimeMillis();
		handler.sendMessageDelayed(Message.obtain(handler, TIMER_MESSAGE), 1000);
		stopButton.setEnabled(true);
		startButton.setEnabled(false);
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	/**
	 * Elapsed time is always recomputed from startTime, so delays between ticks do not add up.
	 * Example: 3725 s gives "01", "02", "05". Each tick posts the next one until the messages are
	 * removed.
	 */
	protected void updateTimer() {
		long diff= (System.currentTimeMillis()-startTime)/1000;
		long s= diff % 60;
		diff= diff/60;
		long m= diff % 60;
		long h= diff/60;
		seconds.setText(NF.format(s));
		minutes.setText(NF.format(m));
		hours.setText(NF.format(h));
		handler.sendMessageDelayed(Message.obtain(handler, TIMER_MESSAGE), 1000);
	}

	/**
	 * Called only from the stop button, which is enabled only while startTime is set.
	 */
	protected void stopTimer() {
		handler.removeMessages(TIMER_MESSAGE);
		startTimes.add(startTime);
		startTime= null;
		stopTimes.add(System.currentTimeMillis());

		updateDescription();

		stopButton.setEnabled(false);
		startButton.setEnabled(true);
		okButton.setEnabled(true);
		cancelButton.setEnabled(false);
	}

	/**
	 * Each duration is truncated to whole seconds before it is added to the total. With "min" the
	 * minutes do not wrap at 60, so 3725 s prints "62:05 min" and returns 62.083. With "h" each
	 * row rounds to the nearest minute but the total truncates, so two 90 s intervals show 00:02 h
	 * each and a total of 00:03 h, returning 0.05. For any other unit the rows have no duration,
	 * there is no total line, and 0.0 is returned.
	 */
	Double updateDescription() {
		Double rv= 0.0;
		if ( startTimes.isEmpty()) {
			details.setText("");
		}
		else {
			StringBuilder detailsText= new StringBuilder();
			detailsText.append("Start      Stop     Dauer\n");
			long total=0;
			for(int i=0;i<startTimes.size();i++) {
				Long startTime= startTimes.get(i);
				Long stopTime= stopTimes.get(i);
				detailsText.append(DF.format(startTime));
				detailsText.append(" - ");
				detailsText.append(DF.format(stopTime));
				detailsText.append(" ");
				long diff=(stopTime-startTime)/1000;
				total+= diff;
				long s= diff % 60;
				diff= diff/60;
				long m= diff % 60;
				if ( "min".equalsIgnoreCase(uom)) {
					detailsText.append(NF.format(diff)+":"+NF.format(s)+" min\n");
				}
				else if ("h".equalsIgnoreCase(uom)) {
					// round to the nearest minute
					if ( s>= 30 ) {
						diff= diff+1;
					}
					long h= diff/60;
					m= diff % 60;
					detailsText.append(NF.format(h)+":"+NF.format(m)+" h\n");
				}
			}
			if ( "min".equalsIgnoreCase(uom)) {
				long s= total % 60;
				long m= total/60;
				detailsText.append(TOTAL0);
				detailsText.append(NF.format(m)+":"+NF.format(s)+" min\n");
				rv= Double.valueOf((double)(total)/60);
			}
			else if ("h".equalsIgnoreCase(uom)) {
				long diff= total/60;
				long m= diff % 60;
				long h= diff/60;
				detailsText.append(TOTAL0);
				detailsText.append(NF.format(h)+":"+NF.format(m)+" h\n");
				rv= Double.valueOf((double)(total)/3600);
			}
			details.setText(detailsText);
		}
		return rv;
	}

	/**
	 * Built with the looper of the thread creating the activity, so updateTimer runs on the UI
	 * thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == TIMER_MESSAGE) {
				updateTimer();
			}
			else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * With back blocked, the screen closes only through OK or cancel, and both are disabled while
	 * the watch runs.
	 */
	@Override
	public void onBackPressed() {
		// Block the back button
	}

	/**
	 * Stops the ticks while paused; onResume restarts them if the watch is running, and no elapsed
	 * time is lost.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(TIMER_MESSAGE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ( startTime != null) {
			updateTimer();
		}
	}

	/**
	 * startTime is saved only while running, so its absence on restore means stopped.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		long[] starts= new long[startTimes.size()];
		for(int i=0;i<startTimes.size();i++)
			starts[i]=startTimes.get(i);
		outState.putLongArray(KEY_STARTTIMES, starts);
		long[] stops= new long[stopTimes.size()];
		for(int i=0;i<stopTimes.size();i++)
			stops[i]=stopTimes.get(i);
		outState.putLongArray(KEY_STOPTIMES, stops);
		if ( startTime != null ) {
			outState.putLong(KEY_CURRENT_STARTTIME, startTime);
		}
		outState.putString(KEY_UOM, uom);
		outState.putString(KEY_TITLE, getTitle().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * The lists are cleared before filling, so intervals that onCreate parsed from the intent are
	 * not doubled. The buttons then match the state: when running only stop is enabled; when
	 * stopped start is enabled, plus OK if intervals exist, or cancel if there are none.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if ( savedInstanceState.containsKey(KEY_STARTTIMES) &&
			 savedInstanceState.containsKey(KEY_STOPTIMES) ) {
			startTimes.clear();
			for(long l:savedInstanceState.getLongArray(KEY_STARTTIMES)) {
				startTimes.add(l);
			}
			stopTimes.clear();
			for(long l:savedInstanceState.getLongArray(KEY_STOPTIMES)) {
				stopTimes.add(l);
			}
		}
		if ( savedInstanceState.containsKey(KEY_CURRENT_STARTTIME)) {
			startTime= savedInstanceState.getLong(KEY_CURRENT_STARTTIME);
		}
		if (savedInstanceState.containsKey(KEY_UOM)) {
			uom = savedInstanceState.getString(KEY_UOM);
		}
		if (savedInstanceState.containsKey(KEY_TITLE)) {
			setTitle(savedInstanceState.getString(KEY_TITLE));
		}

		if ( startTime == null ) {
			stopButton.setEnabled(false);
			startButton.setEnabled(true);
			if ( startTimes.isEmpty() ) {
				okButton.setEnabled(false);
				cancelButton.setEnabled(true);
			}
			else {
				okButton.setEnabled(true);
				cancelButton.setEnabled(false);
			}
		}
		else {
			stopButton.setEnabled(true);
			startButton.setEnabled(false);
			okButton.setEnabled(false);
			cancelButton.setEnabled(false);
		}

		super.onRestoreInstanceState(savedInstanceState);
		updateDescription();
	}

	/**
	 * Message code for the once-a-second display refresh.
	 */
	static final int TIMER_MESSAGE = 1;
}
