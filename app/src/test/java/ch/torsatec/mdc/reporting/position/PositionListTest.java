package ch.torsatec.mdc.reporting.position;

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
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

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
		CreateAnimalActivity screen = Robolectric.buildActivity(CreateAnimalActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		PositionFixture.type(ReflectionHelpers.getField(screen, "keyboard"), "12345678901");   // the number field has the keypad's focus at once
		screen.findViewById(R.id.ok_button).performClick();
		answer(CreateAnimalActivity.class, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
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
		Uri contract = f.contract("c-weighing");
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
