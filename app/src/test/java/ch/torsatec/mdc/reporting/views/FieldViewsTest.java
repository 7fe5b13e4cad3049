package ch.torsatec.mdc.reporting.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTime;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each field view's own input rules, as the contract and position detail views use them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ch.torsatec.mdc.common.widget") // the fields' typing delay runs on the looper's clock
public class FieldViewsTest {
	private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object[]> heard = new ArrayList<>();

	/** a day, at the given hour and minute */
	private static Date at(int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.MARCH, day, hour, minute);
		return cal.getTime();
	}

	/** types into the field and waits past the delay after which it reports */
	private static void type(View field, String text) {
		((MdcEditText) field).appendInput(text);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private Object[] last() {
		return heard.get(heard.size() - 1);
	}

	@Test
	public void calculationFieldsReportEveryValueWithTheTypedNumber() {
		PriceCalculation price = new PriceCalculation(context);
		price.setValues(10.0, false, 1.1, false, null, false);
		price.setChangeListener((p, rate, margin) -> heard.add(new Object[] { p, rate, margin }));
		type(price.findViewById(R.id.margin), "25");
		assertArrayEquals(new Object[] { 10.0, 1.1, 25.0 }, last());

		QuantityCalculation2 quantity = new QuantityCalculation2(context, true, false);
		quantity.setValues(2.0, false, 0.5, false, null, false);
		quantity.setChangeListener((area, density, size) -> heard.add(new Object[] { area, density, size }));
		type(quantity.findViewById(R.id.text3), "12.5");
		assertArrayEquals(new Object[] { 2.0, 0.5, 12.5 }, last());
		type(quantity.findViewById(R.id.text1), "x"); // not a number any more: reported as none
		assertArrayEquals(new Object[] { 2.0, 0.5, 12.5 }, last());

		QuantityCalculation1 two = new QuantityCalculation1(context, false, false);
		two.setValues(null, false, 3.0, true);
		assertNull(two.findViewById(R.id.label1));
		two.setChangeListener((v1, v2) -> heard.add(new Object[] { v1, v2 }));
		type(two.findViewById(R.id.text1), "7");
		assertArrayEquals(new Object[] { 7.0, 3.0 }, last());
	}

	@Test
	public void tzwIsTheDailyGainOverTheStartWeight() {
		TzwField tzw = new TzwField(context, 100, 1000, 10);
		TextView gain = tzw.findViewById(R.id.tzw);
		tzw.setValue(130.0, false);
		assertEquals("3,000", gain.getText().toString());
		tzw.setValue(90.0, false);
		assertEquals("", gain.getText().toString());
		tzw.setChangeListener(w -> heard.add(new Object[] { w }));
		type(tzw.findViewById(R.id.weight), "5"); // 905
		assertEquals(905.0, last()[0]);
		assertEquals("80,500", gain.getText().toString());
		assertEquals(View.GONE, new TzwField(context, 100, 1000, 0).findViewById(R.id.tzw_group).getVisibility());
	}

	@Test
	public void durationCountsAnEndBeforeTheStartOnTheNextDay() {
		DurationCalculation hours = new DurationCalculation(context, at(10, 12, 0), "h");
		hours.setChangeListener((start, end, qty) -> heard.add(new Object[] { start, end, qty }));
		hours.setValues(at(10, 22, 0), false, at(10, 6, 0), false, null, false);
		hours.findViewById(R.id.dayEnum).performClick(); // the reference day becomes the next day
		assertArrayEquals(new Object[] { at(11, 22, 0), at(12, 6, 0), 8.0 }, last());
		assertEquals("8", ((TextView) hours.findViewById(R.id.quantity)).getText().toString());

		DurationCalculation minutes = new DurationCalculation(context, at(10, 12, 0), "min");
		minutes.setChangeListener((start, end, qty) -> heard.add(new Object[] { start, end, qty }));
		minutes.setValues(at(10, 8, 0), false, at(10, 9, 20), false, null, false);
		minutes.findViewById(R.id.dayEnum).performClick();
		assertEquals(80.0, last()[2]);
		// a typed quantity clears the times and is reported alone
		minutes.setValues(null, false, null, false, null, false);
		type(minutes.findViewById(R.id.quantity), "45");
		assertArrayEquals(new Object[] { null, null, 45.0 }, last());
	}

	@Test
	public void dateDiffOpensThePickerOnlyWhenADateIsEditableAndLongPressClearsIt() {
		DateDiffCalculation diff = new DateDiffCalculation(context, false);
		diff.setChangeListener((begin, end) -> heard.add(new Object[] { begin, end }));
		diff.setValues(at(1, 0, 0), true, at(5, 0, 0), true);
		diff.findViewById(R.id.text1).performClick();
		diff.findViewById(R.id.text2).performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(heard.isEmpty());

		diff.setValues(at(1, 0, 0), false, at(5, 0, 0), true);
		diff.findViewById(R.id.text2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		diff.findViewById(R.id.text1).performLongClick();
		assertArrayEquals(new Object[] { null, at(5, 0, 0) }, last());
		assertEquals("", ((TextView) diff.findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void workTimeMovesANightShiftsStartBackAndReportsTheChosenBreak() {
		Map<String, Object> breaks = new LinkedHashMap<>();
		breaks.put("30 min", 30);
		breaks.put("60 min", 60);
		WorkTime work = new WorkTime(context, at(10, 15, 0), breaks, false);
		work.setValues(at(10, 22, 0), false, at(10, 6, 0), false, null, false);
		work.setChangeListener((start, end, pause) -> heard.add(new Object[] { start, end, pause }));
		Spinner spinner = work.findViewById(R.id.breakTime);
		assertEquals(3, spinner.getCount()); // the choices and "please select"
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertArrayEquals(new Object[] { at(9, 22, 0), at(10, 6, 0), 60 }, last());
	}

	@Test
	public void workTimeWithTwoShiftsCountsBothLessTheBreak() {
		Map<String, Object> breaks = new LinkedHashMap<>();
		breaks.put("30 min", 30);
		WorkTime1 work = new WorkTime1(context, at(10, 15, 0), breaks, "h", false);
		work.setValues(at(10, 8, 0), false, at(10, 12, 0), false, at(10, 13, 0), false, at(10, 17, 10), false, null, false, null, false);
		work.setChangeListener((s1, e1, s2, e2, pause, qty) -> heard.add(new Object[] { pause, qty }));
		Spinner spinner = work.findViewById(R.id.breakTime);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		assertArrayEquals(new Object[] { 30, 7.67 }, last()); // 4 h + 4 h 10 min - 30 min
	}

	@Test
	public void workTimeWithDatesBoundsThePickersAndRaisesAnEndBeforeTheStart() {
		WorkTime work = new WorkTime(context, at(10, 15, 0), null, true);
		MdcTime start = work.findViewById(R.id.startTime);
		start.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(at(9, 0, 0).getTime(), picker.getDatePicker().getMinDate()); // a night shift starts the day before
		assertEquals(at(11, 0, 0).getTime() - 1, picker.getDatePicker().getMaxDate());
		picker.dismiss();

		// an end picked before the start is raised to one minute after it
		work.setValues(at(10, 10, 0), false, at(10, 12, 0), false, null, false);
		work.setChangeListener((s, e, pause) -> heard.add(new Object[] { s, e, pause }));
		MdcTime end = work.findViewById(R.id.endTime);
		end.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 0);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new Object[] { at(10, 10, 0), at(10, 10, 1), null }, last());
		assertEquals(at(10, 10, 1), end.getTime());
	}

	@Test
	public void spinnerOffersTheChoicesWithColoursAndReportsOnlyTheUsersPick() {
		Map<String, Object> choices = new LinkedHashMap<>();
		choices.put("[00FF00]Green", "G");
		choices.put("Red", "R");
		SpinnerWithLabel field = new SpinnerWithLabel(context, choices, DataType.STRING, false);
		Spinner spinner = field.findViewById(R.id.spinner);
		assertEquals("Green", spinner.getItemAtPosition(0).toString());
		assertEquals(context.getString(R.string.please_select), spinner.getSelectedItem().toString());
		field.setOnItemSelectedListener(value -> heard.add(new Object[] { value }));
		field.setValue("R", false);
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals(2, spinner.getCount()); // a value drops "please select"
		AdapterView.OnItemSelectedListener user = spinner.getOnItemSelectedListener();
		user.onItemSelected(spinner, null, 0, 0);
		assertArrayEquals(new Object[] { "G" }, last());
		field.setValue("G", true);
		user.onItemSelected(spinner, null, 1, 1);
		assertEquals(1, heard.size()); // read-only: nothing is reported
		assertFalse(spinner.isEnabled());
	}

	@Test
	public void checkBoxAndClickableTextKeepTheirReadOnlyState() {
		BooleanFld check = new BooleanFld(context);
		check.setOnCheckedListener(checked -> heard.add(new Object[] { checked }));
		check.setValue(true, false);
		assertTrue(heard.isEmpty()); // a value from the model is not reported back
		CheckBox box = check.findViewById(R.id.checkbox);
		box.performClick();
		assertArrayEquals(new Object[] { false }, last());
		check.setValue(null, true);
		assertFalse(box.isChecked());
		assertFalse(box.isEnabled());

		ClickableTextNoLabel text = new ClickableTextNoLabel(context, R.layout.fld_clickable_text_no_label1);
		text.setOnClickListener(v -> heard.add(new Object[] { text.isReadOnly() }));
		text.setText("3 Kälber", true);
		text.findViewById(R.id.text).performClick();
		assertArrayEquals(new Object[] { true }, last());
	}

	@Test
	public void dosePerStartedFiveUnitsOfWeightFromTheMedicamentsConfig() {
		ProviderFixture f = new ProviderFixture();
		f.product("MED1", "Med A");
		Uri config = Products.ConfigProduct.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "MED1"));
		f.config(config, "dosierung", ConfigEditor.COUNTER_START, DataType.DECIMAL, "decimalValue", 0.5);
		f.config(config, "mindestgewicht", ConfigEditor.COUNTER_END, DataType.INTEGER, "integerValue", 10);
		Dosierung dose = new Dosierung(context, Map.of("Med A", "MED1"), Map.of("x2", 2.0), false);
		dose.setValues(null, "MED1", 2.0, null, false);
		dose.setChangeListener((medi, weight, factor, dosage) -> heard.add(new Object[] { medi, weight, factor, dosage }));
		type(dose.findViewById(R.id.weight), "12"); // three started steps of 5: 0.5 x 2 x 3
		assertArrayEquals(new Object[] { "MED1", 12.0, 2.0, 3.0 }, last());
		((MdcEditText) dose.findViewById(R.id.weight)).setText(null);
		type(dose.findViewById(R.id.weight), "8"); // below the minimum weight
		assertArrayEquals(new Object[] { "MED1", 8.0, 2.0, 0.0 }, last());
	}

	@Test
	public void truckWeightsOfferTheScaleForTheMissingWeight() {
		TruckWeights weights = new TruckWeights(context, false);
		weights.setUom("kg");
		weights.setChangeListener((entry, exit) -> heard.add(new Object[] { entry, exit }));
		weights.setValues(null, null, false);
		weights.updateWeight(1234.5);
		Button take = weights.findViewById(R.id.button1);
		assertEquals("1,234.5 kg " + context.getString(R.string.label_take_from_scale), take.getText().toString());
		take.performClick();
		assertArrayEquals(new Object[] { 1234.5, null }, last());

		weights.setValues(1234.5, null, false);
		assertEquals(View.VISIBLE, weights.findViewById(R.id.row2b).getVisibility());
		weights.updateWeight(900);
		weights.findViewById(R.id.button2).performClick();
		assertArrayEquals(new Object[] { null, 900.0 }, last());

		weights.setValues(1234.5, 900.0, true);
		assertEquals(View.GONE, weights.findViewById(R.id.row2b).getVisibility());
		assertEquals("900 kg", ((TextView) weights.findViewById(R.id.text2)).getText().toString());
	}

	private static int inked(SignatureView pad) {
		Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		pad.draw(new Canvas(bitmap));
		int dark = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 60; y++) {
				dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
			}
		}
		return dark;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signaturePadDrawsTheStrokesUntilCleared() {
		SignatureView pad = new SignatureView(context, null);
		pad.layout(0, 0, 100, 60);
		pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		pad.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
		assertTrue(inked(pad) > 50);
		pad.clear();
		assertEquals(0, inked(pad));
	}
}
