package ch.torsatec.mdc.reporting.position;

import static ch.torsatec.mdc.reporting.position.PositionFixture.NOW;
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
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;

import java.time.Duration;
import java.util.Arrays;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.NumberScope;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The creation screens that the position list's new button opens (PositionListController.startPositionWf). */
@RunWith(RobolectricTestRunner.class)
public class PositionCreationTest {
	private PositionFixture f;

	@Before
	public void setUp() {
		f = new PositionFixture();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private Uri contract(PositionCreation creation) {
		f.type("CT1", ReportType.STANDARD, creation);
		return f.contract("CT1", "Farm A", NOW);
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

	@Test
	public void fecalSampleCreatesTheScannedNewAnimalAndItsPosition() {
		Uri contract = contract(PositionCreation.FECAL_SAMPLES);
		f.spec(Symbology.RFID_FDX);
		FecalSamplePositionCreationActivity screen = open(FecalSamplePositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000012345678", Symbology.RFID_FDX));
		await(() -> products(contract).size() == 1);
		assertEquals("CH 1234.5678", f.string(Uri.withAppendedPath(Products.Product.CONTENT_URI, products(contract).get(0)), "name"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group).getVisibility());
	}

	@Test
	public void fecalAnalysisTakesTheScannedSample() {
		Uri contract = contract(PositionCreation.FECAL_ANALYSIS);
		f.product("S1", "Sample 1");
		f.number("S1", Symbology.EAN13, "4006381333931");
		FecalAnalysisPositionCreationActivity screen = open(FecalAnalysisPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("S1")));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group).getVisibility());
	}

	@Test
	public void barcodeScannerCreatesAPositionPerKnownCode() {
		Uri contract = contract(PositionCreation.BARCODE_SCANNER);
		f.product("P1", "Barley");
		f.number("P1", Symbology.EAN13, "4006381333931");
		BarcodePositionCreationActivity screen = open(BarcodePositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("P1")));
		screen.onBarcodeRead(new Barcode("4000000000000", Symbology.EAN13));
		await(() -> screen.findViewById(R.id.messageGroup).getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.unknown_ean), ((TextView) screen.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void mobipigCreatesAPositionPerProductOnce() {
		Uri contract = contract(PositionCreation.BARCODE_MOBIPIC);
		f.product("P1", "Sow 1");
		f.number("P1", Symbology.EAN13, "4006381333931");
		MobipigPositionCreationActivity screen = open(MobipigPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		await(() -> products(contract).equals(Arrays.asList("P1")));
		screen.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		await(() -> screen.findViewById(R.id.messageGroup).getVisibility() == View.VISIBLE);
		assertEquals(1, products(contract).size());
	}

	@Test
	public void placeIntoStockBooksProductLocationAndQuantity() {
		Uri contract = contract(PositionCreation.PLACE_INTO_STOCK);
		f.product("P1", "Barley");
		f.number("P1", Symbology.EAN13, "4006381333931");
		ContentValues v = new ContentValues();
		v.put("ean", "7610000000001");
		v.put("name", "Silo 1");
		Uri silo = f.cr.insert(Products.Location.CONTENT_URI, v);
		v = new ContentValues();
		v.put("prefix", "L");
		v.put("scope", NumberScope.BUILDING_GLOBAL.code());
		v.put("prefixType", Symbology.CODE39.toNumberPrefixType());
		f.cr.insert(Configuration.NumberSpec.CONTENT_URI, v);
		v = new ContentValues();
		v.put("prefix", "L");
		v.put("number", "SILO1");
		f.cr.insert(Products.LocationNumber.contentUri(silo), v);
		CreateAddToStockPositionActivity screen = open(CreateAddToStockPositionActivity.class, contract);
		screen.onBarcodeRead(new Barcode("4006381333931", Symbology.EAN13));
		screen.onBarcodeRead(new Barcode("SILO9", Symbology.CODE39));
		await(() -> screen.getString(R.string.unknown_barcode, "SILO9", "CODE39").equals(((TextView) screen.findViewById(R.id.product_message)).getText().toString()));
		screen.onBarcodeRead(new Barcode("SILO1", Symbology.CODE39));
		((MdcEditText) screen.findViewById(R.id.quantity)).appendInput("4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> screen.findViewById(R.id.ok).isEnabled());
		screen.findViewById(R.id.ok).performClick();
		await(() -> products(contract).equals(Arrays.asList("P1")));
		Uri position = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.string(Contracts.Position.contentUri(contract), "_id"));
		assertEquals("7610000000001", f.string(position, "location"));
		assertEquals(4.0, Double.parseDouble(f.string(position, "quantity")), 0.001);
	}

	@Test
	public void singleAnimalStandardSavesOnePositionPerScannedAnimal() {
		Uri contract = contract(PositionCreation.INDIVIDUAL_ANIMAL_STANDARD);
		f.product("T1", "Weighing"); // the first product of K1 becomes the template's
		f.product("A1", "Heifer 1");
		f.number("A1", Symbology.RFID_UHF, "E2801160600002");
		SingleAnimalStandardPositionCreationActivity screen = open(SingleAnimalStandardPositionCreationActivity.class, contract);
		await(() -> products(contract).equals(Arrays.asList("T1")));
		screen.onBarcodeRead(new Barcode("E2801160600002", Symbology.RFID_UHF));
		await(() -> ((ExpandableListView) screen.findViewById(R.id.animalList)).getExpandableListAdapter().getGroupCount() == 1);
		ContentValues quantity = new ContentValues();
		quantity.put("quantity", 1.0); // entered in the template's form
		f.cr.update(Contracts.Position.contentUri(contract), quantity, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.findViewById(R.id.close_button).performClick();
		await(screen::isFinishing);
		assertEquals(Arrays.asList("A1"), products(contract));
		assertEquals(String.valueOf(Contracts.Position.PositionState.CLOSED.ordinal()), f.string(Contracts.Position.contentUri(contract), "positionState"));
	}

	@Test
	public void singleAnimalLitterTakesTheMotherThenTagsHerPiglets() {
		Uri contract = contract(PositionCreation.INDIVIDUAL_ANIMAL_LITTER);
		Uri sow = f.product("M1", "Sow 1");
		f.number("M1", Symbology.RFID_FDX, "756000012345678");
		f.config(Products.ConfigProduct.contentUri(sow), "piglet", ConfigEditor.BARCODE_RFID_UHF, DataType.STRING, "stringValue", null);
		SingleAnimalLitterPositionCreationActivity screen = open(SingleAnimalLitterPositionCreationActivity.class, contract);
		screen.onBarcodeRead(new Barcode("756000012345678", Symbology.RFID_FDX));
		await(() -> products(contract).equals(Arrays.asList("M1")));
		screen.onBarcodeRead(new Barcode("E2801160600002", Symbology.RFID_UHF));
		Uri position = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.string(Contracts.Position.contentUri(contract), "_id"));
		await(() -> "E2801160600002".equals(f.string(Contracts.ConfigPosition.contentUri(position), "stringValue")));
	}
}
