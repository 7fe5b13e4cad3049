package ch.torsatec.mdc.reporting.position;

import static ch.torsatec.mdc.reporting.position.PositionFixture.NOW;
import static ch.torsatec.mdc.reporting.position.PositionFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelectionMulti;
import ch.torsatec.mdc.reporting.memolist.ProductMemoRepository;
import ch.torsatec.mdc.reporting.scale.animals.AnimalWeightingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** MainActivity's position list of the selected contract, its detail form, options and new positions. */
@RunWith(BackendTestRunner.class)
public class PositionListTest {
	private PositionFixture f;
	private MainActivity main;
	private View list;

	@Before
	public void setUp() throws Exception {
		f = new PositionFixture();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/** the seed's standard type, for detailFormShowsItsFieldTypesAndSavesToTheProvider (moving to its own class) */
	private Uri contract(ReportType reportType, PositionCreation creation) {
		return f.contract("a-standard");
	}

	/** MainActivity showing the positions of the contract */
	private ExpandableListView open(Uri contract) {
		main = f.main(contract);
		list = (View) main.findViewById(R.id.positionList_buttons).getParent();
		return list.findViewById(android.R.id.list);
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private List<String> products(Uri contract) {
		return f.strings(Contracts.Position.contentUri(contract), "productId", null);
	}

	private Uri position(Uri contract, String productId) {
		return Uri.withAppendedPath(Contracts.Position.contentUri(contract),
				f.strings(Contracts.Position.contentUri(contract), "_id", "productId = ?", productId).get(0));
	}

	/** the started activity for result, answered as the screen would */
	private ShadowActivity.IntentForResult answer(Class<?> screen, int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		while (started != null && !screen.getName().equals(started.intent.getComponent().getClassName())) {
			started = shadowOf(main).getNextStartedActivityForResult();
		}
		assertNotNull(screen.getName(), started);
		shadowOf(main).receiveResult(started.intent, resultCode, data);
		return started;
	}

	private static MdcEditText field(View view) {
		if (view instanceof MdcEditText) {
			return (MdcEditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MdcEditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent picked(String serverId) {
		return new Intent().setData(Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId)).putExtra("serverId", serverId);
	}

	private void newPosition() {
		await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
		list.findViewById(R.id.newPosition_button).performClick();
		PositionFixture.idle();
	}

	@Test
	public void listShowsThePositionsOfTheSelectedContract() {
		Uri contract = f.contract("a-standard");
		f.position(contract, "product-b");
		f.position(contract, "product-a");
		ExpandableListView positions = open(contract);
		await(() -> positions.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("-/2", text(R.id.numberOfItems));
		positions.expandGroup(0);
		PositionFixture.idle();
		assertEquals("1/2", text(R.id.numberOfItems));
		View first = positions.getExpandableListAdapter().getGroupView(0, true, null, positions);
		assertEquals("Futter 25 kg", ((TextView) first.findViewById(R.id.product)).getText().toString());
	}

	@Test
	public void detailFormShowsItsFieldTypesAndSavesToTheProvider() {
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		Uri position = f.position(contract, "P1");
		Uri config = Contracts.ConfigPosition.contentUri(position);
		Object[][] fields = {
				{ ConfigEditor.COUNTER_START, DataType.DECIMAL, 1.0, "m3" }, { ConfigEditor.COUNTER_END, DataType.DECIMAL, 4.0, "m3" },
				{ ConfigEditor.STOPWATCH1_DETAILS, DataType.STRING, "", null }, { ConfigEditor.STOPWATCH1_DURATION, DataType.DECIMAL, 0.5, "h" },
				{ ConfigEditor.SUMM1D, DataType.STRING, "", null },
				{ ConfigEditor.QUANTITYCALC1_FIELD1, DataType.DECIMAL, 2.0, "m" }, { ConfigEditor.QUANTITYCALC1_FIELD2, DataType.DECIMAL, 3.0, "m" },
				{ ConfigEditor.PRICECALC_PRICEPURCHASE, DataType.DECIMAL, 10.0, null }, { ConfigEditor.PRICECALC_EXCHANGERATE, DataType.DECIMAL, 1.0, null },
				{ ConfigEditor.PRICECALC_MARGIN, DataType.DECIMAL, 20.0, null },
				{ ConfigEditor.DURATIONCALC_START, DataType.DATETIME, NOW, null }, { ConfigEditor.DURATIONCALC_END, DataType.DATETIME, NOW + 3_600_000L, null },
				{ ConfigEditor.DURATIONCALC_DURATION, DataType.DECIMAL, 1.0, "h" },
				{ ConfigEditor.DATE_DIFF_BEGIN, DataType.DATETIME, NOW, null }, { ConfigEditor.DATE_DIFF_END, DataType.DATETIME, NOW, null },
				{ ConfigEditor.WORKTIME_START, DataType.DATETIME, NOW, null }, { ConfigEditor.WORKTIME_END, DataType.DATETIME, NOW + 3_600_000L, null },
				{ ConfigEditor.TZW_WEIGHT, DataType.DECIMAL, 80.0, "kg" }, { ConfigEditor.TZW_TZW, DataType.DECIMAL, null, "g" },
				{ ConfigEditor.TZW_FACTOR, DataType.DECIMAL, 1.0, null }, { ConfigEditor.TZW_START, DataType.DECIMAL, 1.5, "kg" },
				{ ConfigEditor.STANDARD, DataType.INTEGER, 1, null }, };
		short priority = 10;
		for (Object[] field : fields) {
			ConfigEditor editor = (ConfigEditor) field[0];
			DataType type = (DataType) field[1];
			String column = type == DataType.STRING ? "stringValue" : type == DataType.INTEGER ? "integerValue"
					: type == DataType.DATETIME ? "datetimeValue" : "decimalValue";
			Uri row = f.config(config, editor.name(), editor, type, column, field[2]);
			ContentValues v = new ContentValues();
			v.put("uom", (String) field[3]);
			v.put("priority", priority++);
			v.put("label", editor.name());
			if (editor == ConfigEditor.STANDARD) {
				v.put("valueMap", "{\"1#Dry\":1,\"2#Wet\":2}");
			}
			f.cr.update(row, v, null, null);
		}
		ExpandableListView positions = open(contract);
		await(() -> positions.getExpandableListAdapter().getGroupCount() == 1);
		positions.expandGroup(0);
		PositionDetailView detail = (PositionDetailView) positions.getExpandableListAdapter().getChildView(0, 0, true, null, positions);
		ViewGroup form = detail.findViewById(R.id.positionDetail);
		await(() -> form.getVisibility() == View.VISIBLE && form.getChildCount() > fields.length / 2);
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < form.getChildCount(); i++) {
			kinds.add(form.getChildAt(i).getClass().getSimpleName());
		}
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("Counter", "ClickableTextWithLabel", "QuantityCalculation1",
				"PriceCalculation", "DurationCalculation", "DateDiffCalculation", "WorkTime", "TzwField", "SpinnerWithLabel")));

		View quantity = null;
		for (int i = 0; i < form.getChildCount(); i++) {
			if ("--quantity".equals(form.getChildAt(i).getTag(R.id.tag_name))) {
				quantity = form.getChildAt(i);
			}
		}
		field(quantity).appendInput("5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(5.0, Double.parseDouble(f.string(position, "quantity")), 0.001);
	}

	@Test
	public void optionsAddToTheMemoListAndDeleteUnlessTheRowHasChildren() {
		Uri contract = f.contract("a-standard");
		Uri parent = f.position(contract, "product-a");
		Uri child = f.position(contract, "product-b");
		ContentValues v = new ContentValues();
		v.put("parentId", Long.parseLong(parent.getLastPathSegment()));
		v.put("positionState", Contracts.Position.PositionState.CLOSED.ordinal());
		f.cr.update(child, v, null, null);
		ExpandableListView positions = open(contract);
		await(() -> positions.getExpandableListAdapter().getGroupCount() == 2);
		positions.expandGroup(0); // Futter 25 kg, the parent
		await(() -> list.findViewById(R.id.positionActions_button).isEnabled());
		list.findViewById(R.id.positionActions_button).performClick();
		PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener click = shadowOf(options).getOnMenuItemClickListener();

		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_memolist));
		assertTrue(ProductMemoRepository.getEntries(main).containsKey("product-a"));

		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_delete));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, products(contract).size());

		f.cr.delete(child, null, null);
		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_delete));
		assertTrue(products(contract).isEmpty());
	}

	@Test
	public void standardPicksAProduct() {
		Uri contract = f.contract("a-standard");
		open(contract);
		newPosition();
		answer(ProductSelection.class, Activity.RESULT_OK, picked("product-b"));
		await(() -> products(contract).equals(Arrays.asList("product-b")));
	}

	@Test
	public void standardTakesTheMemoList() {
		Uri contract = f.contract("a-standard");
		open(contract);
		ProductMemoRepository.addProduct("product-a", "Futter 25 kg", main);
		ProductMemoRepository.addProduct("product-b", "Stroh Ballen", main);
		newPosition();
		// the seed's type inserts from the memo list: the picker offers it
		assertTrue(answer(ProductSelection.class, ProductSelection.RESULT_MEMOLIST, null).intent.getBooleanExtra(ProductSelection.MEMOLIST_KEY, false));
		Intent chosen = new Intent().putExtra("uris", new Uri[] { Uri.withAppendedPath(Products.Product.CONTENT_URI, "product-a"),
				Uri.withAppendedPath(Products.Product.CONTENT_URI, "product-b") });
		answer(ProductSelectionMulti.class, Activity.RESULT_OK, chosen);
		await(() -> products(contract).equals(Arrays.asList("product-a", "product-b")));
		assertTrue(ProductMemoRepository.isEmpty(main));
	}

	@Test
	public void standardWithAnimalCreationInsertsTheNewAnimal() {
		Uri contract = f.contract("a-animal-creation");
		open(contract);
		newPosition();
		answer(ProductSelection.class, ProductSelection.RESULT_CREATE_NEW, null);
		answer(CreateAnimalActivity.class, Activity.RESULT_OK, new Intent().putExtra("animalNumber", "12345678901"));
		await(() -> products(contract).size() == 1);
		assertEquals("12345678901", f.string(position(contract, products(contract).get(0)), "productName"));
	}

	/** a new transport contract, as the contract list announces it, takes its position at once */
	private void created(Uri contract) {
		main.sendBroadcast(PositionFixture.announce("ch.torsatec.mdc.contractCreated", contract));
		main.sendBroadcast(PositionFixture.announce("ch.torsatec.mdc.contractSelected", contract));
	}

	@Test
	public void transportLoadsIntoANewRepositoryAndUnloadsIt() {
		Uri load = f.contract("a-load");
		Uri unload = f.contract("a-unload");
		open(null);
		created(load);
		await(() -> products(load).equals(Arrays.asList("a-milk")));
		String repository = f.string(position(load, "a-milk"), "transportationGroup");
		assertNotNull(repository);
		ContentValues v = new ContentValues();
		v.put("quantity", 7.0);
		f.cr.update(position(load, "a-milk"), v, null, null);

		created(unload);
		await(() -> products(unload).equals(Arrays.asList("a-milk")));
		assertEquals(repository, f.string(position(unload, "a-milk"), "transportationGroup"));
		assertEquals(7.0, Double.parseDouble(f.string(position(unload, "a-milk"), "quantity")), 0.001);
	}

	@Test
	public void animalWeightingHandsOverToTheScale() {
		Uri contract = f.contract("a-weighing");
		open(contract);
		newPosition();
		Intent started = shadowOf(main).getNextStartedActivity();
		while (started != null && !AnimalWeightingActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(contract, started.getData());
	}

	@Test
	public void scanOfAKnownBarcodeCreatesItsPositionAndAnUnknownOneNothing() {
		Uri contract = f.contract("a-standard");
		open(contract);
		await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
		main.onBarcodeRead(new Barcode("4000000000000", Symbology.EAN13));
		PositionFixture.idle();
		assertTrue(products(contract).isEmpty());
		main.onBarcodeRead(new Barcode("7610000000028", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("product-b")));
	}
}
