package ch.torsatec.mdc.reporting.scale.trucks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.reporting.scale.ConnectTask;
import ch.torsatec.mdc.reporting.scale.ConnectionState;
import ch.torsatec.mdc.reporting.scale.ScaleService;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one polling task (JaboReadWeightTask) for the configured truck scale, retries every 7 s
 * after a failure, broadcasts the state every 5 s and each weight that the scale answers.
 */
public class JaboScaleService extends ScaleService {

    @SuppressWarnings("hiding")
    static final String TAG = JaboScaleService.class.getSimpleName();

    private final static long RECONNECT_INTERVALL = 7000L;
    private final static long PUBLISH_STATUS_INTERVALL = 5000L;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_PUBLISH_STATUS = 2;
    /** The first number of a reply, e.g. "+001234" in "ST,GS,+001234kg" or "12,5" in " 12,5 t". */
    private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+([.,]\\d+)?");

    MyReadWeightTask connection = null;
    ConnectionState currentState = ConnectionState.DISCONNECTED;
    String currentStateTxt = null;
    boolean doReconnect = true;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT && doReconnect) {
                connect();
            } else if (msg.what == MSG_PUBLISH_STATUS) {
                publishCurrentState();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        publishCurrentState();
    }

    @Override
    public void onDestroy() {
        disconnect();
        handler.removeMessages(MSG_PUBLISH_STATUS);
        handler.removeMessages(MSG_CONNECT);
        super.onDestroy();
    }

    @Override
    public void connect() {
        doReconnect = true;
        handler.removeMessages(MSG_PUBLISH_STATUS);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_PUBLISH_STATUS), PUBLISH_STATUS_INTERVALL);

        String deviceAddress = Preferences.getScaleDevice(this);
        if (connection != null) {
            if (connection.getDeviceAddress().equals(deviceAddress)) {
                return;
            }
            connection.cancel();
        }
        if (deviceAddress == null) {
            AcoLog.w(TAG, "no scale configured");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            setCurrentState(ConnectionState.CONFIGURATION_ERROR, adapter == null ? "kein Bluetooth" : "Bluetooth nicht aktiviert");
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(deviceAddress)) {
                setCurrentState(ConnectionState.CONNECTING, null);
                new MyConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                return;
            }
        }
        setCurrentState(ConnectionState.CONFIGURATION_ERROR, "keine Waage gefunden");
        handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
    }

    @Override
    public void disconnect() {
        doReconnect = false;
        if (connection != null) {
            connection.cancel();
        }
    }

    void setCurrentState(ConnectionState currentState, String currentStateTxt) {
        this.currentState = currentState;
        this.currentStateTxt = currentStateTxt;
    }

    void publishCurrentState() {
        Intent intent = new Intent("ch.torsatec.mdc.reporting.Scale.state");
        intent.putExtra("stateId", currentState.ordinal());
        if (currentStateTxt != null) {
            intent.putExtra("description", currentStateTxt);
        }
        sendBroadcast(intent);

        handler.removeMessages(MSG_PUBLISH_STATUS);
        if (isScreenOn()) {
            handler.sendMessageDelayed(Message.obtain(handler, MSG_PUBLISH_STATUS), PUBLISH_STATUS_INTERVALL);
        }
    }

    /** Broadcasts the first number of the scale's reply; a reply without a number is dropped. */
    void publishWeight(String reply) {
        Matcher m = NUMBER.matcher(reply);
        if (!m.find()) {
            AcoLog.d(TAG, "no weight in " + reply);
            return;
        }
        Intent intent = new Intent("ch.torsatec.mdc.reporting.Scale.weight");
        intent.putExtra("currentWeight", Double.parseDouble(m.group().replace(',', '.')));
        sendBroadcast(intent);
    }

    class MyConnectTask extends ConnectTask {
        @Override
        protected void onPostExecute(BluetoothSocket result) {
            if (result != null && !doReconnect) {
                try {
                    result.close();
                } catch (IOException e) {
                    AcoLog.w(TAG, "closing socket failed: " + e.getMessage());
                }
                setCurrentState(ConnectionState.DISCONNECTED, null);
            } else if (result != null) {
                connection = new MyReadWeightTask(getDeviceAddress(), getDeviceName());
                connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
            } else {
                setCurrentState(ConnectionState.DISCONNECTED, null);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
            }
        }
    }

    class MyReadWeightTask extends JaboReadWeightTask {

        MyReadWeightTask(String deviceAddress, String deviceName) {
            super(deviceAddress, deviceName);
        }

        @Override
        protected void onProgressUpdate(Object... resultValues) {
            int status = (Integer) resultValues[0];
            if (status == STATUS_OK) {
                setCurrentState(ConnectionState.CONNECTED, null);
                publishWeight((String) resultValues[1]);
            } else {
                setCurrentState(ConnectionState.COMMUNICATION_ERROR, null);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            connection = null;
            setCurrentState(ConnectionState.DISCONNECTED, null);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
        }

        @Override
        protected void onCancelled(Void result) {
            connection = null;
            setCurrentState(ConnectionState.COMMUNICATION_ERROR, null);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
        }
    }
}
