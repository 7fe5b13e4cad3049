package ch.torsatec.mdc.reporting.scale.trucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scale.BluetoothScale;
import ch.torsatec.mdc.reporting.views.SignatureView;

/** A truck weighed in and out: the driver signs, the weighing is closed and its slip printed. */
@RunWith(RobolectricTestRunner.class)
public class JaboCompleteWeightingActivityTest {

    private static final long NOW = 1_700_000_000_000L;

    @Test
    public void completesWeighingWithSignatureAndPrintsSlip() throws Exception {
        ProviderFixture f = new ProviderFixture();
        ContentValues v = new ContentValues();
        v.put("serverId", "B1");
        v.put("name", "Kieswerk AG");
        v.put("address", "Grube 1\n5000 Aarau");
        v.put("dynamicFeatures", "0");
        f.cr.insert(Configuration.Business.CONTENT_URI, v);
        v = new ContentValues();
        v.put("serverId", "A1");
        v.put("name", "Bau AG");
        f.cr.insert(Contacts.Contact.CONTENT_URI, v);
        f.contractType("TRK", 0);
        f.product("GRAVEL", "Kies");
        Uri product = Products.ConfigProduct.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "GRAVEL"));
        f.config(product, "Eingang", ConfigEditor.TRUCK_ENTRY_WEIGHT, DataType.DECIMAL, "decimalValue", 12340.0);
        f.config(product, "Eingangszeit", ConfigEditor.TRUCK_ENTRY_TIME, DataType.DATETIME, "datetimeValue", NOW);
        f.config(product, "Ausgang", ConfigEditor.TRUCK_EXIT_WEIGHT, DataType.DECIMAL, "decimalValue", 31250.0);
        f.config(product, "Ausgangszeit", ConfigEditor.TRUCK_EXIT_TIME, DataType.DATETIME, "datetimeValue", NOW + 600_000L);
        f.config(product, "Fahrzeug", ConfigEditor.TEXT_SIMPLE, DataType.STRING, "stringValue", null);
        v = new ContentValues();
        v.put("contractType", "TRK");
        v.put("partnerName", "Bau AG");
        v.put("partnerId", "A1");
        v.put("contractDate1", NOW);
        Uri contract = f.cr.insert(Contracts.Contract.CONTENT_URI, v);
        f.config(Contracts.ConfigContract.contentUri(contract), "signature", ConfigEditor.SIGNATURE_IMG, DataType.STRING, "stringValue", null);
        f.config(Contracts.ConfigContract.contentUri(contract), "signed", ConfigEditor.SIGNATURE_TIME, DataType.DATETIME, "datetimeValue", null);
        Uri position = f.position(contract, "GRAVEL");

        // as the position's detail opens it once the exit weight is taken
        JaboCompleteWeightingActivity activity = Robolectric.buildActivity(JaboCompleteWeightingActivity.class,
                new Intent(Intent.ACTION_VIEW, position, f.context, JaboCompleteWeightingActivity.class)).setup().get();
        BluetoothScale.run(500);
        TextView entry = activity.findViewById(R.id.text1);
        TextView exit = activity.findViewById(R.id.text2);
        assertEquals("12,340 Stk", entry.getText().toString());
        assertEquals("31,250 Stk", exit.getText().toString());

        // the vehicle and the signature are missing
        assertEquals(View.GONE, activity.findViewById(R.id.save_button).getVisibility());
        activity.findViewById(R.id.savew_button).performClick();
        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("Fahrzeug") && message.contains(activity.getString(R.string.err_no_signature)));

        Uri vehicle = Uri.withAppendedPath(Contracts.ConfigPosition.contentUri(position),
                f.strings(Contracts.ConfigPosition.contentUri(position), "_id", "configType = ?", "Fahrzeug").get(0));
        v = new ContentValues();
        v.put("stringValue", "AG 12345");
        f.cr.update(vehicle, v, null, null);
        BluetoothScale.run(500);
        ViewGroup group = activity.findViewById(R.id.group);
        SignatureView signature = (SignatureView) group.getChildAt(group.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 80, 40, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_button).getVisibility());
        activity.findViewById(R.id.save_button).performClick();
        BluetoothScale.run(500);

        assertEquals(Integer.toString(Contracts.Contract.ContractState.CLOSED.ordinal()), f.string(contract, "contractState"));
        assertEquals(1, f.strings(Contracts.Picture.contentUri(contract), "serverId", null).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.print_button).getVisibility());

        // the slip goes to the configured printer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Preferences.getEditor(f.context).setPrinitingDevice(BluetoothScale.ADDRESS).apply();
        ShadowBluetoothDevice.reset();
        BluetoothSocket printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BluetoothScale.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream sent = new PipedInputStream(1 << 16);
        shadowOf(printer).setOutputStream(new PipedOutputStream(sent));
        shadowOf(printer).getInputStreamFeeder().write(new byte[] { 0x12, 0x12 }); // online
        activity.findViewById(R.id.print_button).performClick();
        for (int i = 0; i < 60 && (sent.available() == 0 || printer.isConnected()); i++) {
            BluetoothScale.run(50); // until the slip is printed and the printer closed
        }
        byte[] out = new byte[sent.available()];
        sent.read(out);
        String slip = new String(out, StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("\tEingang:\t  12,340    ") && slip.contains("\tAusgang:\t  31,250    ")
                && slip.contains("\tFahrzeug:\tAG 12345"));
    }
}
