package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.welvobex.base.codes.ContractType;
import net.welvobex.model.interface1.cci.AddressType;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Delivery slip and receipt of an invoice, printed to Robolectric's Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class PrintTasksTest {
	private static final String PRINTER = "00:11:22:33:44:55";
	private ProviderFixture f;
	private Uri contract;
	private PipedInputStream sent;

	@Before
	public void setUp() throws Exception {
		f = new ProviderFixture();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		Preferences.getEditor(f.context).setPrinitingDevice(PRINTER).apply();
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));   // serial port profile
		sent = new PipedInputStream(1 << 16);
		shadowOf(socket).setOutputStream(new PipedOutputStream(sent));
		shadowOf(socket).getInputStreamFeeder().write(0x12);   // online
		shadowOf(socket).getInputStreamFeeder().write(0x12);

		ContentValues v = new ContentValues();
		v.put("serverId", "B1");
		v.put("name", "Agro Ltd");
		v.put("vatNumber", "CHE-123");
		v.put("address", "Weg 2\n8000 Zürich");
		v.put("dynamicFeatures", "0");
		f.cr.insert(Configuration.Business.CONTENT_URI, v);
		v = new ContentValues();
		v.put("serverId", "A1");
		v.put("name", "Farm A");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		v = new ContentValues();
		v.put("type", AddressType.POSTAL_BUSINESS.ordinal());
		v.put("postalAddress", "Hof 1\n3000 Bern");
		f.cr.insert(Contacts.Address.contentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1")), v);

		Uri type = f.contractType("INV", ReportType.STANDARD.ordinal());
		v = new ContentValues();
		v.put("contractTypeType", ContractType.INVOICE.code());
		v.put("calculationRule", CalcRule.PRICES_INCL_VAT.ordinal());
		v.put("clientGroupId", "G1");
		f.cr.update(type, v, null, null);
		Uri product = f.product("P1", "Feed");
		v = new ContentValues();
		v.put("salesTaxRate", 8.0);
		f.cr.update(product, v, null, null);

		v = new ContentValues();
		v.put("contractType", "INV");
		v.put("partnerName", "Farm A");
		v.put("partnerId", "A1");
		v.put("contractDate1", 1_700_000_000_000L);
		contract = f.cr.insert(Contracts.Contract.CONTENT_URI, v);
		v = new ContentValues();
		v.put("productId", "P1");
		v.put("quantity", 2.0);
		v.put("pricePerUnit", 10.8);
		f.cr.insert(Contracts.Position.contentUri(contract), v);
	}

	/** what the printer received, from the reset to the closing status request */
	private String printed() throws Exception {
		byte[] out = new byte[sent.available()];
		sent.read(out);
		String text = new String(out, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("\u001b@"));
		assertTrue(text.endsWith("\u0010\u0004\u0001"));
		return text;
	}

	private static void assertPrinted(String out, String... parts) {
		for (String part : parts) {
			assertTrue(part, out.contains(part));
		}
	}

	@Test
	public void deliverySlip() throws Exception {
		assertEquals(0, (int) new PrintDeliverySlipTask(f.context).doInBackground(contract));
		assertPrinted(printed(), "Lieferant\t\u001b!\u0008Agro Ltd\n\u001b!\u0001\tWeg 2\n\t8000 Z\u00fcrich\n",
				"Kunde\t\u001b!\u0008Farm A\n\u001b!\u0001\tHof 1\n\t3000 Bern\n",
				"\u001b!\u0008Feed\n", "\tMenge\t       2    \tStk\n", "\tPreis pro Einheit\t      10.80 \tCHF/Stk\n",
				"\tMWST-Satz\t       8    \t%\n", "\tBetrag\t      21.60 \tCHF\n", "Total inkl. MWST       21.60 CHF\n",
				"CHE-123\n", "Vielen Dank\n");
	}

	@Test
	public void receipt() throws Exception {
		assertEquals(0, (int) new PrintReceiptTask(f.context).doInBackground(contract));
		assertPrinted(printed(), "\t\u001b!\u0008Farm A\n\u001b!\u0001\tHof 1\n\t3000 Bern\n", "\u001b!\u0000Quittung ",
				"\u001b!\u0008Feed\n\u001b!\u0000   2   \tStk\t  10.80/Stk\t\t  21.60\tA\n",
				"A MWST 8% von 20.0\t   1.60\n", "Total CHF                  21.60\n", "CHE-123\n", "Vielen Dank\n");
	}
}
