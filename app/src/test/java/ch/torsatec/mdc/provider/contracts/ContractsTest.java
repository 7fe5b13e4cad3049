package ch.torsatec.mdc.provider.contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.contracts.Contracts.Position;
import ch.torsatec.mdc.provider.products.Products;

import java.util.Arrays;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
	private static final long DAY = 86_400_000L;
	private static final long NOW = 1_700_000_000_000L;

	private ProviderFixture f;
	private Uri contract;
	private Uri position;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		f.contractType("CT1", 0);
		f.product("P1", "Feed");
		contract = f.contract("CT1", "Farm A", NOW);
		position = f.position(contract, "P1");
	}

	private Bundle call(Uri uri, String method, Bundle args) {
		args.putParcelable("uri", uri);
		return f.cr.call(uri, method, null, args);
	}

	private int state(Uri uri, String column) {
		return Integer.parseInt(f.string(uri, column));
	}

	@Test
	public void contractsAndPositionsAreReadWrittenAndDeleted() {
		assertEquals("Feed", f.string(position, Position.NAME));
		assertTrue(f.string(contract, Contract.SERVER_ID).startsWith("mdc:"));
		ContentValues v = new ContentValues();
		v.put(Position.QUANTITY, 3.0);
		assertEquals(1, f.cr.update(position, v, null, null));
		assertEquals(3.0, Double.parseDouble(f.string(position, Position.QUANTITY)), 0.001);
		assertEquals(1, f.cr.delete(position, null, null));
		assertTrue(f.strings(Position.contentUri(contract), Position.ID, null).isEmpty());
		// a contract is not removed but canceled
		f.cr.delete(contract, null, null);
		assertEquals(ContractState.CANCELED.ordinal(), state(contract, Contract.CONTRACT_STATE));
	}

	@Test
	public void closeLockAndReopen() {
		call(contract, "close", new Bundle());
		assertEquals(ContractState.CLOSED.ordinal(), state(contract, Contract.CONTRACT_STATE));
		call(contract, "reopen", new Bundle());
		assertEquals(ContractState.OPEN.ordinal(), state(contract, Contract.CONTRACT_STATE));

		call(position, "close", new Bundle());
		assertEquals(Position.PositionState.CLOSED.ordinal(), state(position, Position.POSITION_STATE));
		call(position, "reopen", new Bundle());
		assertEquals(Position.PositionState.OPEN.ordinal(), state(position, Position.POSITION_STATE));

		// a locked contract stays locked
		call(contract, "lock", new Bundle());
		call(contract, "reopen", new Bundle());
		assertEquals(ContractState.LOCKED.ordinal(), state(contract, Contract.CONTRACT_STATE));
	}

	@Test
	public void positionWithClosedChildIsNotDeleted() {
		ContentValues v = new ContentValues();
		v.put(Position.PRODUCT_ID, "P1");
		v.put(Position.PARENT_ID, position.getLastPathSegment());
		Uri child = f.cr.insert(Position.contentUri(contract), v);
		call(child, "close", new Bundle());
		assertThrows(PositionHasChildException.class, () -> f.cr.delete(position, null, null));
		call(child, "reopen", new Bundle());
		assertEquals(1, f.cr.delete(position, null, null));
	}

	@Test
	public void copyConfigAndRecalculateQuantity() {
		Uri productConfig = Products.ConfigProduct.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1"));
		f.config(productConfig, "start", ConfigEditor.COUNTER_START, DataType.DECIMAL, "decimalValue", 1200.0);
		f.config(productConfig, "end", ConfigEditor.COUNTER_END, DataType.DECIMAL, "decimalValue", 1250.0);
		Bundle b = new Bundle();
		b.putParcelable("fromUri", productConfig);
		b.putParcelable("toUri", Contracts.ConfigPosition.contentUri(position));
		f.cr.call(contract, "copyConfig", null, b);
		assertEquals(Arrays.asList("end", "start"), f.strings(Contracts.ConfigPosition.contentUri(position), "configType", null));

		call(position, "recalculateQuantity", new Bundle());
		assertEquals(50.0, Double.parseDouble(f.string(position, Position.QUANTITY)), 0.001);
	}

	@Test
	public void workTimeOverlapsOfOneEmployeeAreFound() {
		Uri configUri = Contracts.ConfigPosition.contentUri(position);
		f.config(configUri, "employee", ConfigEditor.EMPLOYEE, DataType.STRING, "stringValue", "E1");
		f.config(configUri, "from", ConfigEditor.WORKTIME_START, DataType.DATETIME, "datetimeValue", NOW);
		f.config(configUri, "to", ConfigEditor.WORKTIME_END, DataType.DATETIME, "datetimeValue", NOW + 3_600_000L);
		Uri other = f.position(contract, "P1");
		Bundle b = new Bundle();
		b.putString("employee", "E1");
		b.putLong("ol_begin", NOW + 1_800_000L);
		b.putLong("ol_end", NOW + 7_200_000L);
		Bundle result = call(other, "validateWorkTime", b);
		assertFalse(result.getBoolean("valid"));
		assertEquals("Farm A", result.getString("ol_contract"));

		b.putLong("ol_begin", NOW + 3_600_000L);
		assertTrue(call(other, "validateWorkTime", b).getBoolean("valid"));
	}

	@Test
	public void timeLagRfidAndSignatureChecks() {
		Uri later = f.contract("CT1", "Farm B", NOW + 5 * DAY);
		f.position(later, "P1");
		Bundle b = new Bundle();
		b.putString("contractType", "CT1");
		b.putString("productId", "P1");
		b.putLong("current", Long.parseLong(contract.getLastPathSegment()));
		b.putLong("after", NOW + DAY);
		assertFalse(f.cr.call(contract, "checkTimeLag", "", b).getBoolean("valid"));
		b.putLong("after", NOW + 6 * DAY);
		assertTrue(f.cr.call(contract, "checkTimeLag", "", b).getBoolean("valid"));

		Uri configUri = Contracts.ConfigPosition.contentUri(position);
		f.config(configUri, "rfid", ConfigEditor.BARCODE_RFID_UHF, DataType.STRING, "stringValue", "E200");
		assertFalse(f.cr.call(Contract.CONTENT_URI, "isRfidUnique", "E200", null).getBoolean("isUnique"));
		assertTrue(f.cr.call(Contract.CONTENT_URI, "isRfidUnique", "E201", null).getBoolean("isUnique"));

		assertFalse(call(contract, "checkSignatureRequired", new Bundle()).getBoolean("needsSignature"));
		f.config(configUri, "sign", ConfigEditor.SIGNATURE_REQUIRED, DataType.BOOLEAN, "booleanValue", 1);
		assertTrue(call(contract, "checkSignatureRequired", new Bundle()).getBoolean("needsSignature"));
	}

	@Test
	public void relatedPositionsAndTransportationGroups() {
		f.product("O1", "Delivery fee");
		f.cr.insert(Uri.withAppendedPath(Products.Product.optionUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1")), "O1"),
				new ContentValues());
		call(position, "addRelatedPositions", new Bundle());
		assertEquals(Arrays.asList("O1"), f.strings(Position.contentUri(contract), Position.PRODUCT_ID,
				Position.PARENT_ID + " = ?", position.getLastPathSegment()));

		Bundle b = new Bundle();
		b.putString("productId", "P1");
		b.putString("name", "Truck 1");
		String key = f.cr.call(Contract.CONTENT_URI, "createTransportationGroup", null, b).getString("transportationGroup");
		assertNotNull(key);
		assertEquals(Arrays.asList("Truck 1"), f.strings(Contracts.TransportationGroup.CONTENT_URI, "name", "key = ?", key));
	}

	@Test
	public void updateLocalIdReplacesLocalProductAndOrderIds() {
		Bundle b = new Bundle();
		b.putString("productId", "P-server");
		call(position, "updateLocalId", b);
		assertEquals("P-server", f.string(position, Position.PRODUCT_ID));
		b = new Bundle();
		b.putString("orderId", "O-server");
		call(contract, "updateLocalId", b);
		assertEquals("O-server", f.string(contract, Contract.ORDER_ID));
	}
}
