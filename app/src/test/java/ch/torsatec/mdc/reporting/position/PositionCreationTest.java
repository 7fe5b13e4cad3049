package ch.torsatec.mdc.reporting.position;

import static ch.torsatec.mdc.reporting.position.PositionFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The creation screens that the position list's new button opens (PositionListController.startPositionWf). */
@RunWith(BackendTestRunner.class)
public class PositionCreationTest {
	private PositionFixture f;

	@Before
	public void setUp() throws Exception {
		f = new PositionFixture();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private java.util.List<String> products(Uri contract) {
		return f.strings(Contracts.Position.contentUri(contract), "productId", null);
	}

	/** the screen that the position list's new button opens for the contract */
	private <A extends android.app.Activity> A open(Class<A> screen, Uri contract) {
		MainActivity main = f.main(contract);
		View newButton = main.findViewById(R.id.newPosition_button);
		await(newButton::isEnabled);
		newButton.performClick();
		Intent started;
		do {
			started = shadowOf(main).getNextStartedActivity();
		} while (started != null && !screen.getName().equals(started.getComponent().getClassName()));
		assertNotNull(screen.getName(), started);
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** the screen as the position list opens it, given a scan while its contract still loads, then loaded */
	private <A extends ScannerAwareActivity> ActivityController<A> scannedWhileLoading(Class<A> screen, Uri contract, Barcode tag) {
		List<Runnable> loading = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<A> controller = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, contract)).setup();
		controller.get().onBarcodeRead(tag);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loading.forEach(Runnable::run);
		return controller;
	}

	@Test
	public void fecalSampleCreatesTheScannedNewAnimalAndItsPosition() {
		Uri contract = f.contract("a-fecal-samples");
		FecalSamplePositionCreationActivity screen = open(FecalSamplePositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000012345678", Symbology.RFID_FDX));
		await(() -> products(contract).size() == 1);
		assertEquals("CH 1234.5678", f.string(Uri.withAppendedPath(Products.Product.CONTENT_URI, products(contract).get(0)), "name"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group).getVisibility());
	}

	@Test
	public void fecalAnalysisTakesTheScannedSample() {
		Uri contract = f.contract("a-fecal-analysis");
		FecalAnalysisPositionCreationActivity screen = open(FecalAnalysisPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000000000011", Symbology.RFID_FDX));
		await(() -> products(contract).equals(Arrays.asList("a-sow")));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group).getVisibility());
	}

	@Test
	public void barcodeScannerCreatesAPositionPerKnownCode() {
		Uri contract = f.contract("a-barcode");
		BarcodePositionCreationActivity screen = open(BarcodePositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("7610000000011", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("product-a")));
		screen.onBarcodeRead(new Barcode("4000000000000", Symbology.EAN13));
		await(() -> screen.findViewById(R.id.messageGroup).getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.unknown_ean), ((TextView) screen.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void mobipigCreatesAPositionPerProductOnce() {
		Uri contract = f.contract("a-mobipig");
		MobipigPositionCreationActivity screen = open(MobipigPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000000000011", Symbology.RFID_FDX));
		await(() -> products(contract).equals(Arrays.asList("a-sow")));
		screen.onBarcodeRead(new Barcode("756000000000011", Symbology.RFID_FDX));
		await(() -> screen.findViewById(R.id.messageGroup).getVisibility() == View.VISIBLE);
		assertEquals(1, products(contract).size());
		scannedWhileLoading(MobipigPositionCreationActivity.class, contract, new Barcode("756000000000011", Symbology.RFID_FDX));
	}

	@Test
	public void placeIntoStockBooksProductLocationAndQuantity() {
		Uri contract = f.contract("a-stock");
		CreateAddToStockPositionActivity screen = open(CreateAddToStockPositionActivity.class, contract);
		screen.onBarcodeRead(new Barcode("7610000000028", Symbology.EAN13));
		screen.onBarcodeRead(new Barcode("SILO9", Symbology.CODE39));
		await(() -> screen.getString(R.string.unknown_barcode, "SILO9", "CODE39").equals(((TextView) screen.findViewById(R.id.product_message)).getText().toString()));
		screen.onBarcodeRead(new Barcode("NORD1", Symbology.CODE39));
		((MdcEditText) screen.findViewById(R.id.quantity)).appendInput("4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> screen.findViewById(R.id.ok).isEnabled());
		screen.findViewById(R.id.ok).performClick();
		await(() -> products(contract).equals(Arrays.asList("product-b")));
		Uri position = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.string(Contracts.Position.contentUri(contract), "_id"));
		assertEquals("7600000000001", f.string(position, "location"));
		assertEquals(4.0, Double.parseDouble(f.string(position, "quantity")), 0.001);
	}

	@Test
	public void singleAnimalStandardSavesOnePositionPerScannedAnimal() {
		Uri contract = f.contract("a-animal-standard");
		SingleAnimalStandardPositionCreationActivity screen = open(SingleAnimalStandardPositionCreationActivity.class, contract);
		await(() -> products(contract).equals(Arrays.asList("a-care"))); // the first product of the type's classification
		screen.onBarcodeRead(new Barcode("E2801160600002", Symbology.RFID_UHF));
		await(() -> ((ExpandableListView) screen.findViewById(R.id.animalList)).getExpandableListAdapter().getGroupCount() == 1);
		ContentValues quantity = new ContentValues();
		quantity.put("quantity", 1.0); // entered in the template's form
		f.cr.update(Contracts.Position.contentUri(contract), quantity, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.findViewById(R.id.close_button).performClick();
		await(screen::isFinishing);
		assertEquals(Arrays.asList("a-heifer"), products(contract));
		assertEquals(String.valueOf(Contracts.Position.PositionState.CLOSED.ordinal()), f.string(Contracts.Position.contentUri(contract), "positionState"));
	}

	@Test
	public void singleAnimalStandardDropsScansWhileLoadingAndTakesTheTemplatesAnimal() {
		Uri contract = f.contract("a-animal-standard");
		// the classification's first product, on which the template stands, is now the animal
		f.cr.delete(Uri.withAppendedPath(Products.Product.CONTENT_URI, "a-care"), null, null);
		ActivityController<SingleAnimalStandardPositionCreationActivity> controller = scannedWhileLoading(
				SingleAnimalStandardPositionCreationActivity.class, contract, new Barcode("E2801160600002", Symbology.RFID_UHF));
		SingleAnimalStandardPositionCreationActivity screen = controller.get();
		await(() -> products(contract).equals(Arrays.asList("a-heifer")));
		screen.onBarcodeRead(new Barcode("E2801160600002", Symbology.RFID_UHF));
		await(() -> ((ExpandableListView) screen.findViewById(R.id.animalList)).getExpandableListAdapter().getGroupCount() == 1);
		Uri template = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.string(Contracts.Position.contentUri(contract), "_id"));
		assertEquals(1, shadowOf(f.cr).getContentObservers(template).size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(f.cr).getContentObservers(template).size());
	}

	@Test
	public void singleAnimalLitterTakesTheMotherThenTagsHerPiglets() {
		Uri contract = f.contract("a-litter");
		SingleAnimalLitterPositionCreationActivity screen = open(SingleAnimalLitterPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000000000011", Symbology.RFID_FDX));
		await(() -> products(contract).equals(Arrays.asList("a-sow")));
		screen.onBarcodeRead(new Barcode("E2801160600099", Symbology.RFID_UHF));
		Uri position = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.string(Contracts.Position.contentUri(contract), "_id"));
		await(() -> "E2801160600099".equals(f.string(Contracts.ConfigPosition.contentUri(position), "stringValue")));
		scannedWhileLoading(SingleAnimalLitterPositionCreationActivity.class, contract, new Barcode("756000000000011", Symbology.RFID_FDX));
	}
}
