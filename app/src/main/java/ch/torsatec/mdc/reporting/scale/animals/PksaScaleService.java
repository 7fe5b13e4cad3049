/*
 * Keeps a Bluetooth link to the bonded scale chosen in preferences, turns its text readings into a
 * moving average with a stability flag, and broadcasts weight and connection state as intents. All
 * timing goes through one Handler. connect() schedules status publishing and starts a connect task
 * for the matching bonded device, or posts a retry after seven seconds. A successful socket is
 * handed to a reading task whose progress updates feed updateRawWeight and set the state. Entering
 * CONNECTED starts a half-second weight broadcast loop that ends once the state leaves CONNECTED,
 * and disconnect() clears doReconnect so queued retries and late sockets are dropped.
 */
package ch.torsatec.mdc.reporting.scale.animals;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PksaScaleService extends ScaleService {

    @SuppressWarnings("hiding")
    static final String TAG = PksaScaleService.class.getSimpleName();

    /**
     * Active reading task, or null when none. It is set when a socket opens and cleared when that
     * task finishes or is cancelled.
     */
    MyReadWeightTask connection = null;
    ConnectionState currentState = ConnectionState.DISCONNECTED;
    String currentStateTxt = null;
    /**
     * Gates MSG_CONNECT in the handler and decides whether a freshly opened socket is kept or
     * closed.
     */
    boolean doReconnect = true;

    private final static long RECONNECT_INTERVALL = 7000L;
    private final static long PUBLISH_STATUS_INTERVALL = 5000L;
    private final static long PUBLISH_WEIGHT_INTERVALL = 500L;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_PUBLISH_STATUS = 2;
    private static final int MSG_PUBLISH_WEIGHT = 3;

    public static final Long RESOLUTION = Long.valueOf(350L); // Scale resolution
    
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread creating
     * the service; the AsyncTask callbacks below also post their state changes there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // After disconnect() a retry already queued does nothing.
            if (msg.what == MSG_CONNECT && doReconnect) {
                connect();
            } else if (msg.what == MSG_PUBLISH_STATUS) {
                publishCurrentState();
            } else if (msg.what == MSG_PUBLISH_WEIGHT) {
                publishWeight();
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

        if (handler != null) {
            handler.removeMessages(MSG_PUBLISH_STATUS);
            handler.removeMessages(MSG_CONNECT);
            handler.removeMessages(MSG_PUBLISH_WEIGHT);
        }

        super.onDestroy();
    }

    @Override
    public void connect() {
        // Undoes an earlier disconnect() so that retries are honoured again.
        doReconnect = true;

        handler.removeMessages(MSG_PUBLISH_STATUS);
        // publishCurrentState reschedules itself only while the screen is on, so this restarts the
        // status loop.
        handler.sendMessageDelayed(Message.obtain(handler, MSG_PUBLISH_STATUS), PUBLISH_STATUS_INTERVALL);

        String deviceAddress = Preferences.getScaleDevice(this);

        // With no device configured nothing is scheduled here, and the cancelled task's retry ends
        // up back at this branch.
        if (deviceAddress == null) {
            AcoLog.w(TAG, "no scale configured");
            if (connection != null) {
                AcoLog.d(TAG, "close existing connection");
                connection.cancel();
            }
            return;
        }

        if (connection != null) {
            String actDeviceAddress = connection.getDeviceAddress();
            // Same address means the running reading task is kept untouched.
            if (deviceAddress.equals(actDeviceAddress)) {
                AcoLog.d(TAG, "allready connected to device");
                return;
            }
            AcoLog.d(TAG, "close existing connection");
            connection.cancel();
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            setCurrentState(ConnectionState.CONFIGURATION_ERROR, "kein Bluetooth");
            AcoLog.w(TAG, "no bluetooth");
            // Retries every 7 s until Bluetooth becomes available.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            AcoLog.w(TAG, "bluetooth disabled");
            setCurrentState(ConnectionState.CONFIGURATION_ERROR, "Bluetooth nicht aktiviert");
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
            return;
        }

        boolean started = false;
        // device is enabled
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        // Only bonded devices are searched, so an unpaired scale always ends in "keine Waage
        // gefunden".
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(deviceAddress)) {
                AcoLog.d(TAG, "starting " + device.getName());
                setCurrentState(ConnectionState.CONNECTING, null);
                new MyConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                started = true;
            }
        }

        if (!started) {
            setCurrentState(ConnectionState.CONFIGURATION_ERROR, "keine Waage gefunden");
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
        }
    }

    /**
     * One parsed reading with its arrival time in milliseconds.
     */
    public static class Weight {
        final double weight;
        final long timestamp;

        public Weight(double weight, long timestamp) {
            this.timestamp = timestamp;
            this.weight = weight;
        }
    }
    
    /**
     * Readings inside the detection period; pruned on every new reading.
     */
    private final List<Weight> lastWeights = new ArrayList<Weight>();

    private double currentWeight = 0.0;
    private boolean currentWeightIsStable = false; // currentWeigth is "constant"
    
    /**
     * Scans right to left, adding digits as a positive integer; any '-' makes it negative and the
     * first '.' from the right stops the scan. Other characters are skipped, so "W-045" gives -45,
     * "1 23" gives 123 and "12.5" gives 5.
     */
    protected void updateRawWeight(String rawWeight) {
    	char[] rawChar = rawWeight.toCharArray();
    	// get number from string:
    	long value = 0L;
    	long exp = 1L;
    	int factor = 1;
    	boolean numberFound = false;
    	for (int i = rawChar.length - 1; i >= 0; i--) {
    		 int c = rawChar[i];
    		 if (c == '-') {
    			 factor = -1;
    		 } else if (c == '.') { // ignore the remaining characters
    			 break;
    		 } else if (c >= '0' && c <= '9') {
    			 // exp grows tenfold per digit: for "045", 5*1 + 4*10 + 0*100 = 45.
    			 value += (c - '0') * exp;
    			 exp *= 10;
    			 numberFound = true;
    		 }
    	}
    	// create a weight object if there was a number found
    	if (numberFound) {
        	// Reached only when a digit was seen; otherwise the current average and flag stay as
        	// they were.
        	long now = System.currentTimeMillis();
	   		// add new weight
	   		lastWeights.add(new Weight(factor * value, now));

	   		// Readings older than this are dropped; with a period of 3000 ms and now at 10000,
	   		// anything before 7000 goes.
	   		long detectionTime = now - Preferences.getConstantWeightDetectionPeriod(this);
	   		// remove all older weights and get average
	   		double averageWeight = 0;
	   		// n is at least 1 when the period is zero or more, since the reading just added has
	   		// timestamp now.
	   		int n = 0;
	   		Iterator<Weight> i = lastWeights.iterator();
	   		while (i.hasNext()) {
	   			Weight w = i.next();
	   			if (w.timestamp < detectionTime) {
		   			i.remove();
	   			} else {
		   			averageWeight += w.weight;
		   			n++;
	   			}
	   		}
	   		// current average weight
	   		currentWeight = averageWeight / n;
	   		
	   		// check if all weights are within the allowed variance:
	   		double delta = Preferences.getConstantWeightDetectionVariance(this)
	   				* currentWeight / 1000;
	   		// The tolerance is the preference in thousandths of the average: variance 20 and
	   		// average 100 give delta 2, a band of 98 to 102. With an average of zero every reading
	   		// must be exactly zero.
	   		double minWeight = currentWeight - delta;
	   		double maxWeight = currentWeight + delta;
	   		// Assumed stable until the first reading outside the band clears the flag and ends the
	   		// method.
	   		currentWeightIsStable = true;
	   		i = lastWeights.iterator();
	   		while (i.hasNext()) {
	   			Weight w = i.next();
	   			if (w.weight < minWeight || w.weight > maxWeight) {
	   				currentWeightIsStable = false;
	   				return;
	   			}

	   		}
    	}
    }
    
	/**
	 * Sends the latest average and flag; it runs at 500 ms intervals only while the state is
	 * CONNECTED.
	 */
	private void publishWeight() {
		Intent intent = new Intent("ch.torsatec.mdc.reporting.Scale.weight");
		intent.putExtra("currentWeight", currentWeight);
		intent.putExtra("constant", currentWeightIsStable);
		
		sendBroadcast(intent);

		// reschedule ?
		if (currentState == ConnectionState.CONNECTED) {
			// Not rescheduling on any other state ends the loop; setCurrentState restarts it on
			// the next transition into CONNECTED.
			handler.sendMessageDelayed(Message.obtain(handler, MSG_PUBLISH_WEIGHT),
					PUBLISH_WEIGHT_INTERVALL);
		}
	}

    /**
     * The weight loop is started only on a transition into CONNECTED, so a CONNECTED update for
     * every reading does not stack messages. The new state is not broadcast here but by the next
     * publishCurrentState.
     */
    void setCurrentState(ConnectionState currentState, String currentStateTxt) {
        if (currentState == ConnectionState.CONNECTED && this.currentState != ConnectionState.CONNECTED) {
        	handler.removeMessages(MSG_PUBLISH_WEIGHT); // just to be sure...
			handler.sendMessageDelayed(Message.obtain(handler, MSG_PUBLISH_WEIGHT),
					PUBLISH_WEIGHT_INTERVALL);
		}

        this.currentState = currentState;
        this.currentStateTxt = currentStateTxt;
    }

    /**
     * stateId is the enum ordinal, so receivers depend on the declaration order of
     * ConnectionState.
     */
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

    @Override
    public void disconnect() {
        // The reading task's onCancelled still posts MSG_CONNECT, which the handler then ignores;
        // a connect task still running closes its socket in onPostExecute.
        doReconnect = false;

        if (connection != null) {
            connection.cancel();
        }
    }

    class MyConnectTask extends ConnectTask {
        @Override
        protected BluetoothSocket doInBackground(BluetoothDevice... devices) {
            BluetoothSocket result = super.doInBackground(devices);
            if (result != null) {
                // Waits 2 s, off the main thread, before reading starts. An interruption is ignored.
                try {
                	// wait some moment
        			Thread.sleep(2000);
        		} catch (InterruptedException e) {
        		}
            }
            return result;
        }

        @Override
        protected void onPostExecute(BluetoothSocket result) {
            // A connect that completes after disconnect() is closed at once.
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
                // No socket: retry after 7 s.
                setCurrentState(ConnectionState.DISCONNECTED, null);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
            }
        }
    }

    class MyReadWeightTask extends PksaReadWeightTask {

        protected MyReadWeightTask(String deviceAddress, String deviceName) {
            super(deviceAddress, deviceName);
        }

        @Override
        protected void onProgressUpdate(Object... resultValues) {
            // Progress values are a status code followed, on success, by the raw weight text.
            int status = (Integer) resultValues[0];
            if (status == STATUS_OK) {
                String textWeight = (String) resultValues[1];
                // Average is updated before the state, so the first CONNECTED broadcast already
                // has a value.
                updateRawWeight(textWeight);
                setCurrentState(ConnectionState.CONNECTED, null);
            } else {
                AcoLog.d(TAG, "status " + status);
                // Leaving CONNECTED stops weight broadcasts after their next tick.
                setCurrentState(ConnectionState.COMMUNICATION_ERROR, null);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            AcoLog.d(TAG, "connection closed");
            // Clearing this lets the next connect() open a new link instead of returning early.
            connection = null;
            setCurrentState(ConnectionState.DISCONNECTED, null);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
        }

        @Override
        protected void onCancelled(Void result) {
            AcoLog.d(TAG, "connection canceled");
            connection = null;
            // Reported as COMMUNICATION_ERROR rather than DISCONNECTED; the retry is dropped if
            // disconnect() caused the cancel.
            setCurrentState(ConnectionState.COMMUNICATION_ERROR, null);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_CONNECT), RECONNECT_INTERVALL);
        }

    }

}
