package ch.torsatec.mdc.reporting.position;

import static ch.torsatec.mdc.reporting.position.PositionFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ch.torsatec.mdc.common.activity.CounterActivity;
import ch.torsatec.mdc.common.activity.StopWatchActivity;
import ch.torsatec.mdc.common.activity.Summ1DActivity;
import ch.torsatec.mdc.common.activity.Summ2DActivity;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ContactSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The detail form of positions that the new-position button makes on the seed's report type
 * b-measure, whose position template b-template brings the form's fields and their values, and on
 * the time clock, whose hours product brings an employee field.
 */
@RunWith(BackendTestRunner.class)
public class PositionDetailFormTest {
	private PositionFixture f;
	private MainActivity main;
	private View list;

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/** the screen that the form or the list started for a result */
	private ShadowActivity.IntentForResult started(Class<?> screen) {
		PositionFixture.idle();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** a position of the product, made as the user does: new-position button, product picked */
	private Uri newPosition(Uri contract, String productId) {
		List<String> before = f.strings(Contracts.Position.contentUri(contract), "_id", null);
		await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
		list.findViewById(R.id.newPosition_button).performClick();
		shadowOf(main).receiveResult(started(ProductSelection.class).intent, Activity.RESULT_OK, new Intent()
				.setData(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId)).putExtra("serverId", productId));
		await(() -> f.strings(Contracts.Position.contentUri(contract), "_id", null).size() == before.size() + 1);
		List<String> ids = f.strings(Contracts.Position.contentUri(contract), "_id", null);
		ids.removeAll(before);
		return Uri.withAppendedPath(Contracts.Position.contentUri(contract), ids.get(0));
	}

	private String config(Uri position, String type, String column) {
		return f.strings(Contracts.ConfigPosition.contentUri(position), column, "configType = ?", type).get(0);
	}

	/** the template's values of laenge, breite, ab and arbeitStart */
	private void assertTemplateValues(Uri position) {
		assertEquals(2.5, Double.parseDouble(config(position, "laenge", "decimalValue")), 0.001);
		assertEquals(4.0, Double.parseDouble(config(position, "breite", "decimalValue")), 0.001);
		assertEquals(Instant.parse("2026-01-05T00:00:00Z").toEpochMilli(), Long.parseLong(config(position, "ab", "datetimeValue")));
		assertEquals(Instant.parse("2026-01-05T06:30:00Z").toEpochMilli(), Long.parseLong(config(position, "arbeitStart", "datetimeValue")));
	}

	/** the detail form of the list's only position, once it shows more than the given number of fields */
	private ViewGroup form(int fields) {
		ExpandableListView rows = list.findViewById(android.R.id.list);
		await(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		rows.expandGroup(0);
		PositionDetailView detail = (PositionDetailView) rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
		ViewGroup form = detail.findViewById(R.id.positionDetail);
		await(() -> form.getVisibility() == View.VISIBLE && form.getChildCount() > fields);
		return form;
	}

	/** the form's field named by its config type (or a system field's name) */
	private static View field(ViewGroup form, String name) {
		for (int i = 0; i < form.getChildCount(); i++) {
			if (name.equals(form.getChildAt(i).getTag(R.id.tag_name))) {
				return form.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	/** clicks the form's field: the screen it opens */
	private Intent open(ViewGroup form, String name, Class<?> screen) {
		field(form, name).findViewById(R.id.text).performClick();
		return started(screen).intent;
	}

	/** the screen's result, back in the form */
	private Intent answer(Intent screen, Intent result) {
		shadowOf(main).receiveResult(screen, Activity.RESULT_OK, result);
		PositionFixture.idle();
		return screen;
	}

	private static Intent result(String details, double quantity) {
		return new Intent().putExtra("details", details).putExtra("quantity", quantity);
	}

	@Test
	public void detailFormShowsItsFieldTypesAndSavesToTheProvider() throws Exception {
		f = new PositionFixture();
		Uri contract = f.contract("b-measure");
		main = f.main(contract);
		list = (View) main.findViewById(R.id.positionList_buttons).getParent();
		Uri first = newPosition(contract, "product-a");
		assertTemplateValues(first);

		ViewGroup form = form(5);
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < form.getChildCount(); i++) {
			kinds.add(form.getChildAt(i).getClass().getSimpleName());
		}
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("QuantityCalculation1", "DateDiffCalculation", "WorkTime", "ClickableTextWithLabel")));

		// the counter screen counts from nothing; its count and log go to the position's config
		Intent counting = open(form, "zaehlung", CounterActivity.class);
		assertEquals("Stk", counting.getStringExtra(CounterActivity.KEY_UOM));
		CounterActivity counter = Robolectric.buildActivity(CounterActivity.class, counting).setup().get();
		counter.findViewById(ch.torsatec.mdc.common.R.id.btn_plus).performClick();
		counter.findViewById(ch.torsatec.mdc.common.R.id.btn_plus).performClick();
		counter.findViewById(ch.torsatec.mdc.common.R.id.btn_ok).performClick();
		answer(counting, shadowOf(counter).getResultIntent());
		assertEquals("2", config(first, "anzahl", "integerValue"));
		assertTrue(config(first, "zaehlung", "stringValue").endsWith(" (+1) = 02 Stk\n"));

		// the stop watch's time goes to the duration, the sums' totals to the quantity
		assertEquals("min", answer(open(form, "stoppuhr", StopWatchActivity.class), result("08:00:00 - 08:30:00 30:00 min", 30.0))
				.getStringExtra(StopWatchActivity.KEY_UOM));
		assertEquals("08:00:00 - 08:30:00 30:00 min", config(first, "stoppuhr", "stringValue"));
		assertEquals(30.0, Double.parseDouble(config(first, "dauer", "decimalValue")), 0.001);
		answer(open(form, "summe", Summ1DActivity.class), result("3 x 2.5 = 7.5", 7.5));
		assertEquals("3 x 2.5 = 7.5", config(first, "summe", "stringValue"));
		assertEquals(7.5, Double.parseDouble(f.string(first, "quantity")), 0.001);
		assertEquals(7.5, answer(open(form, "flaeche", Summ2DActivity.class), result("2.5 x 4 x 1 = 10", 10.0))
				.getDoubleExtra(Summ2DActivity.KEY_QUANTITY, 0), 0.001);
		assertEquals("2.5 x 4 x 1 = 10", config(first, "flaeche", "stringValue"));
		assertEquals(10.0, Double.parseDouble(f.string(first, "quantity")), 0.001);

		// a typed quantity clears what it was calculated from; the next position starts from the template again
		MdcEditText quantity = field(form, "--quantity").findViewById(R.id.text);
		quantity.clear();
		quantity.appendInput("5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(5.0, Double.parseDouble(f.string(first, "quantity")), 0.001);
		assertNull(config(first, "laenge", "decimalValue"));
		assertTemplateValues(newPosition(contract, "product-b"));
	}

	@Test
	public void timePositionTakesTheReporterAsEmployeeWhoCanBePickedFromTheStaff() throws Exception {
		f = new PositionFixture();
		shadowOf((android.app.Application) f.context).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				android.Manifest.permission.CALL_PHONE);   // else MainActivity asks for them first
		Preferences.getEditor(f.context).setReporterId("contact-1").apply();
		Uri contract = f.contract("type-timeclock");
		main = f.main(contract);
		list = (View) main.findViewById(R.id.positionList_buttons).getParent();
		await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
		list.findViewById(R.id.newPosition_button).performClick();   // Arbeitszeit, the type's only product, is taken at once
		await(() -> f.strings(Contracts.Position.contentUri(contract), "productId", null).equals(Arrays.asList("d-work")));
		Uri position = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.strings(Contracts.Position.contentUri(contract), "_id", null).get(0));
		assertEquals("h", f.string(position, "uom"));
		assertEquals("contact-1", config(position, "employee", "stringValue"));   // the template names contact-4

		ViewGroup form = form(0);
		field(form, "employee").findViewById(R.id.position_employee_text).performClick();
		Intent picking = started(ContactSelection.class).intent;
		ContactSelection staff = Robolectric.buildActivity(ContactSelection.class, picking).setup().get();
		ExpandableListView contacts = staff.getExpandableListView();
		await(() -> contacts.getExpandableListAdapter().getGroupCount() == 2);   // Huber Peter, Muster Anna
		contacts.expandGroup(0);
		await(() -> staff.findViewById(R.id.ok_button).isEnabled());
		staff.findViewById(R.id.ok_button).performClick();
		answer(picking, shadowOf(staff).getResultIntent());
		assertEquals("contact-4", config(position, "employee", "stringValue"));
	}

	@Test
	@Config(qualifiers = "+land")   // a short list: a new position's form is laid out only after its data came
	public void eachNewTimePositionGetsItsFilledFormWhereTheKeypadTypesItsHours() throws Exception {
		f = new PositionFixture();
		shadowOf((android.app.Application) f.context).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				android.Manifest.permission.CALL_PHONE);
		Uri contract = f.contract("type-timeclock");
		main = f.main(contract);
		list = (View) main.findViewById(R.id.positionList_buttons).getParent();
		ExpandableListView rows = list.findViewById(android.R.id.list);
		NumericKeyboard keypad = (NumericKeyboard) main.getKeyboard();
		Uri positions = Contracts.Position.contentUri(contract);
		for (String hours : Arrays.asList(null, "1.5", "0.5")) {
			int made = f.strings(positions, "_id", null).size() + 1;
			await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
			list.findViewById(R.id.newPosition_button).performClick();
			await(() -> rows.getExpandableListAdapter().getGroupCount() == made);
			ViewGroup form = rows.getExpandableListAdapter().getChildView(made - 1, 0, true, null, rows).findViewById(R.id.positionDetail);
			await(() -> form.getVisibility() == View.VISIBLE && form.getChildCount() > 1);
			if (hours != null) {
				PositionFixture.type(keypad, hours);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Uri position = Uri.withAppendedPath(positions, f.strings(positions, "_id", null).get(made - 1));
				assertEquals(Double.parseDouble(hours), Double.parseDouble(f.string(position, "quantity")), 0.001);
			}
		}
	}
}
