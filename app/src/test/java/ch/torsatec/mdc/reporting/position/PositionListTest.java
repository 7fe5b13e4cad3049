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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** MainActivity's position list of the selected contract, its detail form, options and new positions. */
@RunWith(RobolectricTestRunner.class)
public class PositionListTest {
	private PositionFixture f;
	private MainActivity main;
	private View list;

	@Before
	public void setUp() {
		f = new PositionFixture();
		f.product("P1", "Barley");
		f.product("P2", "Oats");
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private Uri contract(ReportType reportType, PositionCreation creation) {
		f.type("CT" + reportType.ordinal(), reportType, creation);
		Uri contract = f.contract("CT" + reportType.ordinal(), "Farm A", NOW);
		ContentValues v = new ContentValues();
		v.put("partnerId", "A1");
		f.cr.update(contract, v, null, null);
		return contract;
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
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		f.position(contract, "P2");
		f.position(contract, "P1");
		ExpandableListView positions = open(contract);
		await(() -> positions.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("-/2", text(R.id.numberOfItems));
		positions.expandGroup(0);
		PositionFixture.idle();
		assertEquals("1/2", text(R.id.numberOfItems));
		View first = positions.getExpandableListAdapter().getGroupView(0, true, null, positions);
		assertEquals("Barley", ((TextView) first.findViewById(R.id.product)).getText().toString());
	}

	@Test
	public void optionsAddToTheMemoListAndDeleteUnlessTheRowHasChildren() {
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		Uri parent = f.position(contract, "P1");
		Uri child = f.position(contract, "P2");
		ContentValues v = new ContentValues();
		v.put("parentId", Long.parseLong(parent.getLastPathSegment()));
		v.put("positionState", Contracts.Position.PositionState.CLOSED.ordinal());
		f.cr.update(child, v, null, null);
		ExpandableListView positions = open(contract);
		await(() -> positions.getExpandableListAdapter().getGroupCount() == 2);
		positions.expandGroup(0); // Barley, the parent
		await(() -> list.findViewById(R.id.positionActions_button).isEnabled());
		list.findViewById(R.id.positionActions_button).performClick();
		PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener click = shadowOf(options).getOnMenuItemClickListener();

		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_memolist));
		assertTrue(ProductMemoRepository.getEntries(main).containsKey("P1"));

		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_delete));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, products(contract).size());

		f.cr.delete(child, null, null);
		click.onMenuItemClick(options.getMenu().findItem(R.id.menuitem_delete));
		assertTrue(products(contract).isEmpty());
	}

	@Test
	public void standardPicksAProduct() {
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		open(contract);
		newPosition();
		answer(ProductSelection.class, Activity.RESULT_OK, picked("P2"));
		await(() -> products(contract).equals(Arrays.asList("P2")));
	}

	@Test
	public void standardTakesTheMemoList() {
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		open(contract);
		ProductMemoRepository.addProduct("P1", "Barley", main);
		newPosition();
		answer(ProductSelection.class, ProductSelection.RESULT_MEMOLIST, null);
		Intent chosen = new Intent().putExtra("uris", new Uri[] { Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1") });
		answer(ProductSelectionMulti.class, Activity.RESULT_OK, chosen);
		await(() -> products(contract).equals(Arrays.asList("P1")));
		assertTrue(ProductMemoRepository.isEmpty(main));
	}

	@Test
	public void standardWithAnimalCreationInsertsTheNewAnimal() {
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD_WITH_ANIMAL_CREATION);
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
		f.cr.delete(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P2"), null, null);
		Uri load = contract(ReportType.TRANSPORTATION_LOAD, PositionCreation.STANDARD);
		Uri unload = contract(ReportType.TRANSPORTATION_UNLOAD, PositionCreation.STANDARD);
		open(null);
		created(load);
		await(() -> products(load).equals(Arrays.asList("P1")));
		String repository = f.string(position(load, "P1"), "transportationGroup");
		assertNotNull(repository);
		ContentValues v = new ContentValues();
		v.put("quantity", 7.0);
		f.cr.update(position(load, "P1"), v, null, null);

		created(unload);
		await(() -> products(unload).equals(Arrays.asList("P1")));
		assertEquals(repository, f.string(position(unload, "P1"), "transportationGroup"));
		assertEquals(7.0, Double.parseDouble(f.string(position(unload, "P1"), "quantity")), 0.001);
	}

	@Test
	public void animalWeightingHandsOverToTheScale() {
		Uri contract = contract(ReportType.ANIMAL_WEIGHTING, PositionCreation.STANDARD);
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
		Uri contract = contract(ReportType.STANDARD, PositionCreation.STANDARD);
		f.number("P2", Symbology.EAN13, "4006381333931");
		open(contract);
		await(() -> list.findViewById(R.id.newPosition_button).isEnabled());
		main.onBarcodeRead(new Barcode("4000000000000", Symbology.EAN13));
		PositionFixture.idle();
		assertTrue(products(contract).isEmpty());
		main.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("P2")));
	}
}
