package ch.torsatec.mdc.reporting.scale;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import ch.torsatec.mdc.common.settings.Preferences;

/**
 * A service that keeps the connection to the configured Bluetooth scale and broadcasts its state
 * ("ch.torsatec.mdc.reporting.Scale.state") and weights ("ch.torsatec.mdc.reporting.Scale.weight").
 * A changed scale setting and the screen turning on make it connect again.
 */
public abstract class ScaleService extends Service {

    protected static final String TAG = ScaleService.class.getSimpleName();

    private final IBinder binder = new ScaleBinder();

    private final BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connect();
        }
    };

    public class ScaleBinder extends Binder {
        public ScaleService getService() {
            return ScaleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Preferences.ACTION_SCALE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(reconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reconnectReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(reconnectReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Connects to the scale that the preferences name, or keeps the running connection to it. */
    public abstract void connect();

    /** Closes the connection and stops reconnecting until connect() is called again. */
    public abstract void disconnect();

    protected boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }
}
