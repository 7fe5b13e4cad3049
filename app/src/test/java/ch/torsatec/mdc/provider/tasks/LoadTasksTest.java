package ch.torsatec.mdc.provider.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;

import java.util.Collections;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadTasksTest {
	private static final long NOW = 1_700_000_000_000L;
	private ProviderFixture f;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		f.contractType("CT1", ReportType.STANDARD.ordinal());
		f.product("P1", "Feed");
	}

	@Test
	public void contractTypesWithoutHiddenOnes() {
		f.contractType("CT2", ReportType.TRANSPORTATION_LOAD.ordinal());
		Preferences.getEditor(f.context).setHiddenReporttypes(Collections.singleton("CT1")).apply();
		ContractTypeData[] types = new LoadContractTypeTask(f.context).doInBackground();
		assertEquals(1, types.length);
		assertEquals(ReportType.TRANSPORTATION_LOAD, types[0].getReportType());
	}

	@Test
	public void productWithLocationAndNumbers() {
		ContentValues v = new ContentValues();
		v.put("ean", "761");
		v.put("name", "Stable A");
		f.cr.insert(Products.Location.CONTENT_URI, v);
		Uri p = Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1");
		v = new ContentValues();
		v.put("location", "761");
		f.cr.insert(Uri.withAppendedPath(p, "location"), v);
		LoadProductTask.ProductData data = LoadProductTask.getProductData(p, f.context);
		assertEquals("Feed", data.getName());
		assertEquals("Stable A", data.getLocations()[0].getName());
		assertEquals("761", LoadLocationTask.loadLocation(Uri.withAppendedPath(Products.Location.CONTENT_URI, "761"), f.context).getServerId());
	}

	@Test
	public void contractAndPositions() {
		Uri contract = f.contract("CT1", "Farm A", NOW);
		f.position(contract, "P1");
		LoadContractTask.ContractData data = LoadContractTask.getContractData(contract, f.context);
		assertEquals(Contracts.Contract.ContractState.OPEN, data.getContractState());
		assertEquals("CT1", data.getContractType().getContractTypeId());
		LoadPositionTask.PositionData[] positions = LoadPositionTask.getPositions(contract, f.context);
		assertEquals(1, positions.length);
		assertEquals("Feed", positions[0].getProduct().getName());
	}

	@Test
	public void contactWithAddress() {
		ContentValues v = new ContentValues();
		v.put("serverId", "A1");
		v.put("name", "Farm A");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		Uri contact = Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1");
		LoadContactTask.ContactData data = new LoadContactTask(f.context).doInBackground(contact);
		assertEquals("Farm A", data.getName());
	}

	@Test
	public void businessAndDisposedOrder() {
		ContentValues v = new ContentValues();
		v.put("serverId", "B1");
		v.put("name", "Agro Ltd");
		v.put("dynamicFeatures", "0");
		f.cr.insert(Configuration.Business.CONTENT_URI, v);
		assertEquals("Agro Ltd", LoadBusinessTask.getBusinessData(f.context).getName());

		v = new ContentValues();
		v.put("serverId", "O1");
		v.put("name", "Order 1");
		v.put("partnerId", "A1");
		Uri order = f.cr.insert(Configuration.Order.CONTENT_URI, v);
		// disposed orders are those assigned to an order group
		v = new ContentValues();
		v.put(Configuration.OrderGroupAssignment.ORDER_ID, order.getLastPathSegment());
		v.put(Configuration.OrderGroupAssignment.ORDER_SERVER_ID, "O1");
		v.put(Configuration.OrderGroupAssignment.GROUP_SERVER_ID, "G1");
		f.cr.insert(Configuration.OrderGroupAssignment.CONTENT_URI, v);
		LoadDisposedOrderTask.OrderData data = new LoadDisposedOrderTask(f.context).doInBackground(order);
		assertEquals("Order 1", data.getName());
		assertEquals("???", data.getPartnerName());
	}

	@Test
	public void openRepositoriesSumLoadsAndUnloads() {
		f.contractType("LOAD", ReportType.TRANSPORTATION_LOAD.ordinal());
		f.contractType("UNLOAD", ReportType.TRANSPORTATION_UNLOAD.ordinal());
		ContentValues v = new ContentValues();
		v.put(Contracts.Position.PRODUCT_ID, "P1");
		v.put(Contracts.Position.QUANTITY, 5.0);
		v.put(Contracts.Position.TRANSPORTATION_GROUP, Contracts.Position.NEW_TRANSPORTATION_GROUP_ID);
		f.cr.insert(Contracts.Position.contentUri(f.contract("LOAD", "Farm A", NOW)), v);
		String key = f.strings(Contracts.TransportationGroup.CONTENT_URI, "key", null).get(0);
		v.put(Contracts.Position.QUANTITY, 3.0);
		v.put(Contracts.Position.TRANSPORTATION_GROUP, key);
		f.cr.insert(Contracts.Position.contentUri(f.contract("UNLOAD", "Farm B", NOW + 1)), v);

		TransportRepository[] open = new LoadOpenRepository(f.context).doInBackground();
		assertEquals(1, open.length);
		assertEquals(2.0, open[0].getQuantity(), 0.001);
		double[] quantities = { open[0].getLoadings().get(0).getQuantity(), open[0].getLoadings().get(1).getQuantity() };
		java.util.Arrays.sort(quantities);
		assertArrayEquals(new double[] { -3.0, 5.0 }, quantities, 0.001);
	}
}
