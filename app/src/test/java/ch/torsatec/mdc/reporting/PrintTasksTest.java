package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Delivery slip and receipt of an invoice, printed to Robolectric's Bluetooth socket. */
@RunWith(BackendTestRunner.class)
public class PrintTasksTest {
	private static final String PRINTER = "00:11:22:33:44:55";
	private ProviderFixture f;
	private Uri contract;
	private PipedInputStream sent;

	@Before
	public void setUp() throws Exception {
		f = new ProviderFixture();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		Preferences.getEditor(f.context).setPrinitingDevice(PRINTER).apply();
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));   // serial port profile
		sent = new PipedInputStream(1 << 16);
		shadowOf(socket).setOutputStream(new PipedOutputStream(sent));
		shadowOf(socket).getInputStreamFeeder().write(0x12);   // online
		shadowOf(socket).getInputStreamFeeder().write(0x12);

		f.sync();
		ContentValues v = new ContentValues();
		v.put("contractType", "c-invoice");
		v.put("partnerName", "Muster Anna");
		v.put("partnerId", "contact-1");
		v.put("contractDate1", 1_700_000_000_000L);
		contract = f.cr.insert(Contracts.Contract.CONTENT_URI, v);
		v = new ContentValues();
		v.put("productId", "product-b");
		v.put("quantity", 2.0);
		v.put("pricePerUnit", 12.0);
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
		assertPrinted(printed(), "Lieferant\t\u001b!\u0008Hof Muster AG\n\u001b!\u0001\tDorfstrasse 1, 3000 Bern\n",
				"Kunde\t\u001b!\u0008Muster, Anna\n\u001b!\u0001\tDorfstrasse 1, 3000 Bern\n",
				"\u001b!\u0008Stroh Ballen\n", "\tMenge\t       2    \tStk\n", "\tPreis pro Einheit\t      12.00 \tCHF/Stk\n",
				"\tMWST-Satz\t       8.1  \t%\n", "\tBetrag\t      25.94 \tCHF\n", "Total inkl. MWST       25.94 CHF\n",
				"CHE-123.456.789\n", "Vielen Dank\n");
	}

	@Test
	public void receipt() throws Exception {
		assertEquals(0, (int) new PrintReceiptTask(f.context).doInBackground(contract));
		assertPrinted(printed(), "\t\u001b!\u0008Muster, Anna\n\u001b!\u0001\tDorfstrasse 1, 3000 Bern\n", "\u001b!\u0000Quittung ",
				"\u001b!\u0008Stroh Ballen\n\u001b!\u0000   2   \tStk\t  12.00/Stk\t\t  24.00\tA\n",
				"Total\t  24.00\n", "A MWST 8.1% von 24.0\t   1.94\n", "Total CHF                  25.94\n", "CHE-123.456.789\n", "Vielen Dank\n");
	}
}
