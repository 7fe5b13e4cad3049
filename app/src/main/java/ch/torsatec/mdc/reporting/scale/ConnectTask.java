package ch.torsatec.mdc.reporting.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM (serial port profile) socket to the given scale. The result is the connected
 * socket, or null when the connection failed.
 */
public class ConnectTask extends AsyncTask<BluetoothDevice, Void, BluetoothSocket> {

    private static final String TAG = ConnectTask.class.getSimpleName();
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String deviceAddress;
    private String deviceName;

    @Override
    protected BluetoothSocket doInBackground(BluetoothDevice... devices) {
        BluetoothDevice device = devices[0];
        deviceAddress = device.getAddress();
        BluetoothSocket socket = null;
        try {
            deviceName = device.getName();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            return socket;
        } catch (IOException | SecurityException e) {
            AcoLog.w(TAG, "could not connect to " + deviceAddress, e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
            return null;
        }
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
