package ch.torsatec.mdc.reporting.scale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ch.torsatec.mdc.common.settings.Preferences;

/**
 * A scale paired over Bluetooth for the tests: Robolectric's RFCOMM socket to it, whose input the
 * scale's own thread feeds (answer) from what the app sent (request). Configured as the app's
 * scale of the given type.
 */
public class BluetoothScale implements AutoCloseable {

    public static final String ADDRESS = "00:11:22:33:44:66";

    /** What the scale sends: given the bytes sent to it since the last call, the bytes it answers. */
    public interface Behaviour {
        byte[] answer(InputStream request) throws IOException, InterruptedException;
    }

    private final Thread thread;

    public BluetoothScale(Preferences.ScaleType type, Behaviour behaviour) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Scale");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ConnectTask.SERIAL_PORT);
        final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        Preferences.getEditor(app).setScaleType(type).setScaleDevice(ADDRESS).apply();
        thread = new Thread(() -> {
            try {
                while (true) {
                    toApp.write(behaviour.answer(fromApp));
                    toApp.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the test is over
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Lets the app's threads and the main looper run for the given time, in small real and fake steps.
     * Returns the longest real time in ms that one step of the main looper took.
     */
    public static long run(long millis) throws InterruptedException {
        long longest = 0;
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            longest = Math.max(longest, System.currentTimeMillis() - start);
        }
        return longest;
    }

    /** The broadcasts that the app sent with the given action, oldest first. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                result.add(i);
            }
        }
        return result;
    }

    @Override
    public void close() {
        thread.interrupt();
    }
}
