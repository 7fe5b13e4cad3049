/*
 * Shows the daily summary HTML for one day in a WebView, with buttons to step back a day at a time
 * and forward up to the day it opened on. onCreate takes the "reportDate" extra, or now when it is
 * absent, and sets it to midnight. showDay runs a DailyWorkReportTask and then a
 * DailyReportListTask, and shows their joined output.
 */
package ch.torsatec.mdc.reporting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailySummaryActivity extends Activity {

	private static final DateFormat DF = new SimpleDateFormat("EE dd.MM.yyyy");
	
	/**
	 * date is the day shown and is always kept at midnight; last is the latest day that may be
	 * shown.
	 */
	Calendar date;
	Calendar last;
	
	WebView summaryView;
	
	ImageButton forwardBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(Preferences.getScreenOrientation(this));
		
		final LayoutInflater inflater = getLayoutInflater();
		final ViewGroup container = (ViewGroup) inflater.inflate(R.layout.daily_summary, null);
		setContentView(container);
		InsetsHelper.handleInsets(container);
		
		summaryView = (WebView)findViewById(R.id.summary_html);
		
		date = Calendar.getInstance();
		date.setTimeInMillis(getIntent().getLongExtra("reportDate", System.currentTimeMillis()));
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		// A clone, so that later calls to date.add leave the upper limit unchanged.
		last = (Calendar) date.clone();
		
		forwardBtn = (ImageButton) findViewById(R.id.date_plus);
		
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(date.before(last)) {			
					date.add(Calendar.DAY_OF_YEAR, 1);
					showDay();
				}
			}
		});
		
		ImageButton backwardBtn = (ImageButton) findViewById(R.id.date_minus);
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going backward has no lower limit.
				date.add(Calendar.DAY_OF_YEAR, -1);
				showDay();
			}
		});
		
		ImageButton cancelBtn = (ImageButton) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DailySummaryActivity.this.finish();
            }
        });
		
		showDay();
		
	}
	
	void showDay() {
		setTitle(getResources().getString(R.string.title_daily_summary, DF.format(date.getTime())));
		forwardBtn.setEnabled(date.before(last));
		// A fixed copy of the day, so both tasks report on the same day even if the user navigates
		// in the meantime.
		final Calendar day = (Calendar) date.clone();
		new DailyWorkReportTask(DailySummaryActivity.this){
			
			@Override
			protected void onPostExecute(final String result) {
				// The list task starts only after the first task finishes, and its HTML is
				// appended after the first result.
				new DailyReportListTask(DailySummaryActivity.this){
					
					@Override
					protected void onPostExecute(final String result2) {
						// Results for a day the user has already left are dropped.
						if (day.equals(date)) {
							displaySummary(result + result2);
						}
					}
					
				}.execute(day);
			}
			
		}.execute(day);
	}
	
	void displaySummary(String summary) {
		// The empty asset is loaded first, then the report fragment is wrapped in a full HTML 4.01
		// document, with trailing breaks adding space below it.
		summaryView.loadUrl("file:///android_asset/empty.html");
		summaryView.requestLayout();
		summaryView.loadDataWithBaseURL(null,
				"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">" +
				"<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">" +
				"</head><body>"+summary+
				"<br/><br/><br/><br/><br/><br/></body></html>", "text/html", "UTF-8", null);
		
	}
}
