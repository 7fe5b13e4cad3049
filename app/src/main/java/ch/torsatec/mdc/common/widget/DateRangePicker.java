/*
 * Shows a modal calendar dialog where the user picks a begin and end day, and reports the pair to
 * a listener only when OK is pressed. show builds the views and keeps the working range in two
 * one-element LocalDate arrays that its lambdas share. Day taps go to onDateClicked, which updates
 * those arrays, refreshes the two header labels and asks the calendar to rebind its days. The day
 * binder reads the same arrays to paint the selected ends and the band between them. Dates pass
 * between java.util.Date and LocalDate in the device's default zone, so the time of day of an
 * editable input is dropped.
 */
package ch.torsatec.mdc.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.CalendarMonth;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.view.CalendarView;
import com.kizitonwose.calendar.view.MonthDayBinder;
import com.kizitonwose.calendar.view.ViewContainer;

import ch.torsatec.mdc.common.R;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Date range picker based on the kizitonwose Calendar library.
 */
public final class DateRangePicker
{

    /**
     * Built once at class load from the default locale, so a later locale change does not reach
     * the header labels.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Shown in a header instead of a date while that end of the range is unset.
     */
    private static final String EMPTY_VALUE_PLACEHOLDER = "—";

    /**
     * Private, so the class is used only through the static show method.
     */
    private DateRangePicker()
    {
    }

    /**
     * Callback invoked when a date range has been selected.
     */
    public interface OnRangeSelectedListener
    {

        /**
         * Called with the selected date range; dates that are not editable are passed unchanged.
         *
         * @param from selected begin date (inclusive)
         * @param to   selected end date (inclusive)
         */
        void onRangeSelected(Date from, Date to);
    }

    /**
     * Shows the picker dialog and calls back only once range is confirmed.
     *
     * @param context       the context
     * @param labelBegin    begin label
     * @param labelEnd      end label
     * @param dateBegin     initial begin date
     * @param beginEditable begin editable?
     * @param dateEnd       initial end date
     * @param endEditable   end editable?
     * @param listener      listener callback
     */
    public static void show(Context context, CharSequence labelBegin, CharSequence labelEnd,
                            Date dateBegin, boolean beginEditable, Date dateEnd, boolean endEditable,
                            OnRangeSelectedListener listener)
    {

        // Inflated without a parent; the AlertDialog created below hosts it through setView.
        View dialogView = View.inflate(context, R.layout.date_range_picker, null);
        TextView rangeBeginLabel = dialogView.findViewById(R.id.range_begin_label);
        TextView rangeEndLabel = dialogView.findViewById(R.id.range_end_label);
        TextView monthTitle = dialogView.findViewById(R.id.month_title);
        ImageButton btnPrevMonth = dialogView.findViewById(R.id.month_prev);
        ImageButton btnNextMonth = dialogView.findViewById(R.id.month_next);
        ViewGroup dayTitlesContainer = dialogView.findViewById(R.id.day_titles_container);
        CalendarView calendarView = dialogView.findViewById(R.id.calendar_view);

        // A null label becomes empty, so that header then reads just ": " followed by the date or
        // the placeholder.
        CharSequence labelBeginUsed = labelBegin == null ? "" : labelBegin;
        CharSequence labelEndUsed = labelEnd == null ? "" : labelEnd;

        // One-element arrays let the lambdas and anonymous classes below, which can capture only
        // effectively final locals, read and replace the current begin and end; all of them share
        // the same slots.
        final LocalDate[] beginDate = {toLocalDate(dateBegin)};
        final LocalDate[] endDate = {toLocalDate(dateEnd)};

        // Rewrites both headers from the current slots as label, ": " and the short date, or the
        // placeholder when that end is null; a read-only end is dimmed to half opacity.
        Runnable labelRefresher = () -> {
            StringBuilder sb = new StringBuilder();
            sb.append(labelBeginUsed).append(": ");
            LocalDate begin = beginDate[0];
            sb.append(begin == null ? EMPTY_VALUE_PLACEHOLDER : DATE_FORMAT.format(toDate(begin)));
            rangeBeginLabel.setText(sb.toString());

            sb = new StringBuilder();
            sb.append(labelEndUsed).append(": ");
            LocalDate end = endDate[0];
            sb.append(end == null ? EMPTY_VALUE_PLACEHOLDER : DATE_FORMAT.format(toDate(end)));
            rangeEndLabel.setText(sb.toString());

            float beginAlpha = beginEditable ? 1f : 0.5f;
            rangeBeginLabel.setAlpha(beginAlpha);
            float endAlpha = endEditable ? 1f : 0.5f;
            rangeEndLabel.setAlpha(endAlpha);
        };
        // Run once now so the headers show the initial dates before any tap.
        labelRefresher.run();

        // The locale's first weekday is used both for the header titles and for the calendar setup
        // below, so the title columns line up with the grid.
        DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        int viewCount = dayTitlesContainer.getChildCount();
        // Fills at most seven children in order, starting from the locale's first weekday; e.g.
        // with Monday first, child 2 gets Wednesday. A child that is not a TextView is skipped but
        // still uses up its index.
        for (int c = 0; c < viewCount && c < 7; c++) {
            View view = dayTitlesContainer.getChildAt(c);
            if (view instanceof TextView) {
                DayOfWeek d = firstDayOfWeek.plus(c);
                ((TextView) view).setText(d.getDisplayName(TextStyle.SHORT,
                        Locale.getDefault()));
            }
        }

        // Resolved once and reused for the band halves of every bound day.
        int bandColor = getColorCompat(context, R.color.date_range_band);

        MonthDayBinder<RangeDayViewContainer> dayBinder = new MonthDayBinder<RangeDayViewContainer>() {

            @Override
            public RangeDayViewContainer create(View view) {
                // Each container the calendar creates gets a listener that sends taps into
                // onDateClicked with the shared slots.
                return new RangeDayViewContainer(view, clickedDate -> {
                        onDateClicked(calendarView, beginDate, endDate, clickedDate, beginEditable,
                                endEditable, labelRefresher);
                });
            }

            @Override
            public void bind(RangeDayViewContainer container, CalendarDay day) {
                // Stored so the container's click listener reports the date the cell shows now,
                // since containers are reused for other days.
                container.day = day;
                LocalDate date = day.getDate();
                container.text.setText(String.valueOf(date.getDayOfMonth()));

                // Make sure all views are reset to prevent inconsistencies when scrolling fast.
                if (day.getPosition() != DayPosition.MonthDate) {
                    // Days from neighbouring months are faded and never show selection or band,
                    // even when they fall inside the range.
                    container.text.setAlpha(0.3F);
                    container.text.setTextColor(container.originalTextColor);
                    container.text.setBackground(null);
                    container.bandStart.setBackgroundColor(Color.TRANSPARENT);
                    container.bandEnd.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    container.text.setAlpha(1);
                    LocalDate begin = beginDate[0];
                    LocalDate end = endDate[0];
                    // Ends are matched with equals. A day strictly between begin and end counts as
                    // between, so with begin 3 and end 6, days 4 and 5 are between and days 3 and
                    // 6 are not.
                    boolean selectedBegin = begin != null && date.equals(begin);
                    boolean selectedEnd = end != null && date.equals(end);
                    boolean between = begin != null && end != null &&
                            date.isAfter(begin) && date.isBefore(end);
                    if (selectedBegin || selectedEnd) {
                        container.text.setTextColor(Color.WHITE);
                        container.text.setBackgroundResource(R.drawable.date_range_day_selected);
                    } else {
                        container.text.setTextColor(container.originalTextColor);
                        container.text.setBackground(null);
                    }
                    // Each cell has two band halves: the start half faces the previous day and the
                    // end half the next. A day between gets both, the begin day only its end half
                    // and the end day only its start half, so with begin 3 and end 6 the band runs
                    // from the middle of 3 to the middle of 6. When begin equals end, no band is
                    // drawn.
                    boolean beginEndDifferent = begin != null && end != null && !begin.equals(end);
                    boolean showStart = between || (selectedEnd && beginEndDifferent);
                    boolean showEnd = between || (selectedBegin && beginEndDifferent);
                    container.bandStart.setBackgroundColor(showStart ? bandColor : Color.TRANSPARENT);
                    container.bandEnd.setBackgroundColor(showEnd ? bandColor : Color.TRANSPARENT);
                }
            }
        };
        calendarView.setDayBinder(dayBinder);

        // Opens on the begin month, else the end month, else the current month, and allows
        // scrolling ten years either side of it; e.g. month M of year Y gives M of Y−10 through M
        // of Y+10.
        YearMonth currentMonth = initialYearMonth(beginDate[0], endDate[0]);
        YearMonth startMonth = currentMonth.minusYears(10);
        YearMonth endMonth = currentMonth.plusYears(10);
        calendarView.setup(startMonth, endMonth, firstDayOfWeek);
        calendarView.scrollToMonth(currentMonth);
        monthTitle.setText(formatMonthTitle(currentMonth));
        // Keeps the title in step when the user swipes or the arrow buttons scroll the calendar.
        calendarView.setMonthScrollListener(new Function1<CalendarMonth, Unit>() {
            @Override
            public Unit invoke(CalendarMonth cal) {
                monthTitle.setText(formatMonthTitle(cal.getYearMonth()));
                return Unit.INSTANCE;
            }
        });

        // Steps one month from the first visible month instead of a stored one, so it stays
        // correct after swipes; does nothing when no month is visible.
        btnPrevMonth.setOnClickListener(view -> {
            CalendarMonth first = calendarView.findFirstVisibleMonth();
            if (first != null) {
                YearMonth month = first.getYearMonth();
                calendarView.smoothScrollToMonth(month.minusMonths(1));
            }
        });
        btnNextMonth.setOnClickListener(view -> {
            CalendarMonth first = calendarView.findFirstVisibleMonth();
            if (first != null) {
                YearMonth month = first.getYearMonth();
                calendarView.smoothScrollToMonth(month.plusMonths(1));
            }
        });

        // A long press clears an editable begin and repaints. It returns true even when nothing
        // changed, so the long press is always consumed.
        rangeBeginLabel.setOnLongClickListener(view -> {
            if (beginEditable && beginDate[0] != null) {
                beginDate[0] = null;
                labelRefresher.run();
                calendarView.notifyCalendarChanged();
                vibrate(context);
            }
            return true;
        });
        rangeEndLabel.setOnLongClickListener(view -> {
            if (endEditable && endDate[0] != null) {
                endDate[0] = null;
                labelRefresher.run();
                calendarView.notifyCalendarChanged();
                vibrate(context);
            }
            return true;
        });

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                (dialogInterface, i) -> {
            LocalDate from = beginDate[0];
            LocalDate to = endDate[0];
            // A reversed range is swapped only when both ends are editable; e.g. begin 10 and end
            // 4 give from 4 and to 10. If either end is read-only, the order is reported as it
            // stands.
            if (beginEditable && endEditable && from != null && to != null && from.isAfter(to)) {
                LocalDate swap = from;
                from = to;
                to = swap;
            }
            // A read-only end passes back the caller's own Date, time of day included. An editable
            // end passes the start of the chosen day, or null if it was cleared.
            Date fromDate = beginEditable ? toDate(from) : dateBegin;
            Date toDate = endEditable ? toDate(to) : dateEnd;
            listener.onRangeSelected(fromDate, toDate);
            dialog.dismiss();
        });
        // Cancel closes without calling the listener.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (dialogInterface, i) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Applies one day tap to the shared slots. With only one end editable, the tap just replaces
     * that end. Otherwise, including when neither end is editable, the first tap sets begin and
     * clears end. The second tap sets end, swapping if it falls before begin; e.g. begin 10, then
     * tap 4, gives begin 4 and end 10. Tapping begin again gives a one-day range. A third tap
     * starts a new range from the tapped day.
     */
    private static void onDateClicked(CalendarView calendarView, LocalDate[] beginDate,
                                      LocalDate[] endDate, LocalDate date,
                                      boolean beginEditable, boolean endEditable,
                                      Runnable labelRefresher) {

        if (!beginEditable && endEditable) {
            endDate[0] = date;
        } else if (beginEditable && !endEditable) {
            beginDate[0] = date;
        } else {
            LocalDate begin = beginDate[0];
            LocalDate end = endDate[0];
            if (begin == null) {
                beginDate[0] = date;
                endDate[0] = null;
            } else if (end == null) {
                if (date.isBefore(begin)) {
                    endDate[0] = beginDate[0];
                    beginDate[0] = date;
                } else {
                    endDate[0] = date;
                }
            } else {
                beginDate[0] = date;
                endDate[0] = null;
            }
        }
        // Refreshes the headers and rebinds the days, since one tap can change the band on cells
        // other than the tapped one.
        labelRefresher.run();
        calendarView.notifyCalendarChanged();
    }

    /**
     * Takes the calendar day of the instant in the device's default zone; null stays null.
     */
    private static LocalDate toLocalDate(Date date) {
        if (date != null) {
            return date.toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
        }
        return null;
    }

    /**
     * Maps a day to the first instant of that day in the default zone; null stays null.
     */
    private static Date toDate(LocalDate localDate) {
        if (localDate != null) {
            Instant instant = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant();
            return Date.from(instant);
        }
        return null;
    }

    private static YearMonth initialYearMonth(LocalDate begin, LocalDate end) {
        if (begin != null) {
            return YearMonth.from(begin);
        } else if (end != null) {
            return YearMonth.from(end);
        } else {
            return YearMonth.now();
        }
    }

    /**
     * Full month name in the default locale, a space, then the year.
     */
    private static String formatMonthTitle(YearMonth yearMonth) {
        return yearMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + ' ' +
                yearMonth.getYear();
    }

    /**
     * Reads the color resource with the context's theme applied.
     */
    private static int getColorCompat(Context context, int colorResId) {
        return context.getResources().getColor(colorResId, context.getTheme());
    }

    /**
     * A 150 ms buzz confirming that a long press cleared a date; skipped when the service is
     * unavailable.
     */
    private static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(150L);
        }
    }

    /**
     * Passes the tapped day's date from a container back to the binder that created it.
     */
    private interface DayClickListener {
        void onDayClicked(LocalDate day);
    }

    /**
     * Holds one day cell's views. The calendar reuses containers, and bind updates day and the
     * views for whichever date the cell shows now.
     */
    private static class RangeDayViewContainer extends ViewContainer {

        final TextView text;
        final View bandStart;
        final View bandEnd;
        /**
         * Captured from the layout at creation, so bind can restore it after the cell showed a
         * selected end in white.
         */
        final int originalTextColor;
        CalendarDay day;

        RangeDayViewContainer(View view, DayClickListener listener) {
            super(view);
            text = view.findViewById(R.id.calendar_day_text);
            bandStart = view.findViewById(R.id.day_band_start);
            bandEnd = view.findViewById(R.id.day_band_end);
            originalTextColor = text.getCurrentTextColor();
            view.setOnClickListener((v) -> {
                // Taps before the first bind, or on faded days from neighbouring months, are
                // ignored.
                if (day != null && day.getPosition() == DayPosition.MonthDate) {
                    listener.onDayClicked(day.getDate());
                }
            });
        }
    }

}
