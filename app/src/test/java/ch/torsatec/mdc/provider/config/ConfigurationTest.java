package ch.torsatec.mdc.provider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;

import java.util.Arrays;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@Test
	public void contractTypesOrdersAndPositionsAreReadWrittenAndDeleted() {
		ProviderFixture f = new ProviderFixture();
		f.contractType("CT1", 0);
		Uri ct = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, "CT1");
		f.config(Configuration.ConfigContractType.contentUri(ct), "weight", ConfigEditor.COUNTER_START, DataType.DECIMAL, "decimalValue", 2.5);
		assertEquals(Arrays.asList("weight"), f.strings(Configuration.ConfigContractType.contentUri(ct), "configType", null));

		ContentValues v = new ContentValues();
		v.put(Configuration.Order.PARTNER_ID, "A1");
		v.put(Configuration.Order.NAME, "Order 1");
		Uri order = f.cr.insert(Configuration.Order.CONTENT_URI, v);
		assertTrue(Configuration.Order.isLocalId(f.string(order, Configuration.Order.SERVER_ID)));
		v = new ContentValues();
		v.put(Configuration.OrderPosition.PRODUCT_ID, "P1");
		f.cr.insert(Configuration.OrderPosition.contentUri(order), v);
		assertEquals(Arrays.asList("P1"), f.strings(Configuration.OrderPosition.contentUri(order), "productId", null));

		v = new ContentValues();
		v.put(Configuration.Order.NAME, "Order 2");
		assertEquals(1, f.cr.update(order, v, null, null));
		assertEquals("Order 2", f.string(order, Configuration.Order.NAME));
		assertEquals(1, f.cr.delete(order, null, null));
		assertTrue(f.strings(Configuration.Order.CONTENT_URI, "_id", null).isEmpty());
	}
}
