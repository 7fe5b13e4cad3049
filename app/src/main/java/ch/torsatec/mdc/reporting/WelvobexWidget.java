/*
 * A home-screen widget that shows the current reporter's name, the selected resource's name, and
 * the hours the reporter booked today and yesterday. Both the system update callback and the
 * custom WIDGET_UPDATE_INTENT broadcast end in refreshWidget. refreshWidget builds a Content
 * snapshot through getContent and hides the row for each null field. getWorkhours walks one day's
 * contracts, their positions and each position's employee value, and sums the hour and minute
 * quantities that belong to the reporter. Tapping the widget opens MainActivity.
 */
package ch.torsatec.mdc.reporting;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contracts.Contracts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class WelvobexWidget extends AppWidgetProvider {
	/**
	 * Hours are printed without padding or grouping and minutes always with two digits, so 125
	 * minutes shows as 2:05.
	 */
	private final NumberFormat HOUR_FMT = new DecimalFormat("##0");
	private final NumberFormat MIN_FMT = new DecimalFormat("00");

	private static final String TAG = WelvobexWidget.class.getSimpleName();

	/**
	 * A custom broadcast action; receiving it makes every placed instance of this widget redraw
	 * with fresh data.
	 */
	public static final String WIDGET_UPDATE_INTENT = "ch.torsatec.reporting.WIDGET_UPDATE";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AcoLog.d(TAG, "onUpdate");
		final int n = appWidgetIds.length;
		for (int i = 0; i < n; i++) {
			int appWidgetId = appWidgetIds[i];
			refreshWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Update the widget
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	private void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.welvobex_widget);
		// The content is read again for each widget id, so with several instances the provider
		// queries are repeated per instance.
		Content c = getContent(context);
		if (c.reporterName != null) {
			views.setViewVisibility(R.id.reporter, View.VISIBLE);
			views.setTextViewText(R.id.reporter, c.reporterName);
		} else {
			views.setViewVisibility(R.id.reporter, View.GONE);
		}

		if (c.equipmentName != null) {
			views.setViewVisibility(R.id.equipment, View.VISIBLE);
			views.setTextViewText(R.id.equipment, c.equipmentName);
		} else {
			views.setViewVisibility(R.id.equipment, View.GONE);
		}

		// The label is switched together with the value, so a day without booked hours leaves no
		// empty caption.
		if (c.workToday != null) {
			views.setViewVisibility(R.id.work_today, View.VISIBLE);
			views.setViewVisibility(R.id.label_today, View.VISIBLE);
			views.setTextViewText(R.id.work_today, c.workToday);
		} else {
			views.setViewVisibility(R.id.work_today, View.GONE);
			views.setViewVisibility(R.id.label_today, View.GONE);
		}

		if (c.workYesterday != null) {
			views.setViewVisibility(R.id.work_yesterday, View.VISIBLE);
			views.setViewVisibility(R.id.label_yesterday, View.VISIBLE);
			views.setTextViewText(R.id.work_yesterday, c.workYesterday);
		} else {
			views.setViewVisibility(R.id.work_yesterday, View.GONE);
			views.setViewVisibility(R.id.label_yesterday, View.GONE);
		}

		// Create an Intent to launch MainActivity
		{
			Intent intent = new Intent(context, MainActivity.class);
			// Request code 0 with FLAG_IMMUTABLE gives every instance the same unmodifiable
			// pending intent for MainActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0/*
																	 * no
																	 * requestCode
																	 */, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.widget, pendingIntent);
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call comes first so standard widget broadcasts still reach onUpdate; the
		// custom action is handled in addition to them.
		super.onReceive(context, intent);
		if (WIDGET_UPDATE_INTENT.equals(intent.getAction())) {
			AcoLog.d(TAG, "refresh content");
			ComponentName ac = new ComponentName(context, WelvobexWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(ac);
			for (int id : ids) {
				refreshWidget(context, manager, id);
			}
		}
	}

	/**
	 * Get the information to display
	 * 
	 * @param context
	 * @return The widget content object
	 */
	private Content getContent(Context context) {
		Content ret = new Content();
		String id = Preferences.getReporterId(context);
		if (id != null) {
			ret.reporterName = ContactHelper.getDisplayName(id, context);
		}

		String resourceId = Preferences.getResourceId(context);
		if (resourceId != null) {
			ret.equipmentName = Configuration.getResourceName(resourceId, context);
		}

		// Work hours need the reporter id; without it both day fields stay null and both rows are
		// hidden.
		if (id != null) {
			// workhours today
			ret.workToday = getWorkhours(id, new Date(), context);

			// workhours yesterday
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -1);
			Date y = cal.getTime();
			// Going back one calendar day from now is enough, since getWorkhours moves the date
			// to the start of that day.
			ret.workYesterday = getWorkhours(id, y, context);
		}

		return ret;
	}

	/**
	 * Get the hours the reporter worked on a day
	 * 
	 * @param reporter
	 * @param date
	 * @param context
	 * @return the formatted work hours, or null if there are none
	 */
	private String getWorkhours(String reporter, Date date, Context context) {
		String ret = null;
		Cursor c = null;
		double workhours = 0.0;
		// The window is from the start of the day up to, but not including, the start of the next
		// day. The next start is found by adding one calendar day rather than 24 hours, so a day
		// with a daylight saving shift is still covered exactly.
		long bod = DateHelper.bod(date).getTime();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(bod);
		next.add(Calendar.DAY_OF_MONTH, 1);
		long nextBod = next.getTimeInMillis();
		// Contracts whose contractState equals the CANCELED ordinal are excluded; the ordinal is
		// passed as a string query argument.
		c = context.getContentResolver().query(Contracts.Contract.CONTENT_URI,
				new String[] { "_id" },
				"contractDate1 >= ? AND contractDate1 < ? AND contractState NOT IN (?)",
				new String[] { Long.toString(bod), Long.toString(nextBod),
						Integer.toString(Contracts.Contract.ContractState.CANCELED.ordinal()) }, null);
		try {
			while (c.moveToNext()) {
				Uri u = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, c.getLong(0));
				Uri pu = Contracts.Position.contentUri(u);
				Cursor pc = null;
				try {
					pc = context.getContentResolver().query(pu,
							new String[] { "_id", "quantity", "uom" },
							null, null, null);
					while (pc.moveToNext()) {
						if (pc.isNull(1)) {
							continue; // No quantity
						}
						Uri ppu = ContentUris.withAppendedId(pu, pc.getLong(0));
						Uri cpu = Contracts.ConfigPosition.contentUri(ppu);
						// The position's employee config value holds the id of the reporter who
						// booked that position.
						cpu = Uri.withAppendedPath(cpu, "employee");
						Cursor cc = null;
						try {
							/*
							 * Get the reporter of this position
							 */
							cc = context.getContentResolver().query(cpu,
									new String[] { "stringValue" }, null, null, null);
							// Only the first employee row is checked, and a position counts only
							// when its stringValue equals the reporter id exactly.
							if (cc.moveToNext() && !cc.isNull(0) && cc.getString(0).equals(reporter)) {
								// Quantities in h are added unchanged, quantities in min are
								// divided by 60, and any other unit is ignored.
								if ("h".equals(pc.getString(2))) {
									workhours += pc.getDouble(1);
								} else if ("min".equals(pc.getString(2))) {
									workhours += pc.getDouble(1) / 60.0;
								}
							}
						} finally {
							try {
								cc.close();
							} catch (Exception ignore) {
							}
						}
					}
				} finally {
					try {
						pc.close();
					} catch (Exception ignore) {
					}
				}
			}
		} finally {
			try {
				c.close();
			} catch (Exception ignore) {
			}
		}
		// A total of exactly zero returns null, so the row is hidden instead of showing 0:00 h.
		if (workhours != 0.0) {
			// Adding 0.499999 before truncating rounds to the nearest minute, with exact halves
			// going down. For example, 1.25 h plus 30 min is 1.75 h, which becomes 105 minutes and
			// prints as "1:45 h"; 30.5 minutes becomes 30.999999 and is cut to 30.
			int totalMin = (int) ((workhours * 60) + 0.499999);
			ret = HOUR_FMT.format(totalMin / 60) + ":"
					+ MIN_FMT.format(totalMin % 60) + " h";
		}
		return ret;
	}

	/**
	 * Container for the widget information.
	 * 
	 */
	private static final class Content {
		protected Content() {
		}

		String reporterName;
		String equipmentName;
		String workToday;
		String workYesterday;
	}
}
