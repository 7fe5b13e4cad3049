/*
 * Runs as an Android service that owns up to two scanner drivers picked from the preferences,
 * switches them on and off from trigger key events, and hands each read barcode to a single
 * registered callback with a beep and a vibration. Driver setup runs on one worker thread while
 * holding scannerLock. Key events and binder calls only tryLock, so during setup they are refused
 * rather than made to wait. Barcodes read while no listener is registered are kept for two seconds
 * and replayed to the next listener that registers. Clients reach all of this through the Binder
 * returned by onBind.
 */
package ch.torsatec.mdc.reporting.scanner;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IDriverCallback;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScanException;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.ScannerNotAvailableException;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.belritra.BelritraDriver;
import ch.torsatec.mdc.reporting.scanner.driver.AlgizRt7Driver;
import ch.torsatec.mdc.reporting.scanner.driver.HoneywellDriver;
import ch.torsatec.mdc.reporting.scanner.driver.NautizX2BcDriver;
import ch.torsatec.mdc.reporting.scanner.driver.NautizX6AgridentDriver;
import ch.torsatec.mdc.reporting.scanner.driver.Orca50BcDriver;
import ch.torsatec.mdc.reporting.scanner.driver.Orca50UhfDriver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import net.welvobex.base.codes.ScannerSupport;

public class ScannerService extends Service {
    private static final String TAG = "ScannerService";
    private static final long CACHE_TIME = 2000L; // how long barcodes read without a listener stay available
    public static final String RECONNECT_FLAG = "reconnect";
    /**
     * A single thread runs every initDriver in submission order, so two start commands never build
     * drivers at the same time.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Held by initDriver while scanner1 and scanner2 may be replaced; every other entry point uses
     * tryLock and gives up instead of blocking.
     */
    private final ReentrantLock scannerLock = new ReentrantLock();
    /**
     * Either slot is null when its preference names no supported and configured type, or when
     * driver creation failed; every use checks for null first.
     */
    private Scanner scanner1, scanner2;
    /**
     * Only one listener at a time; registerCallback overwrites the previous one.
     */
    private IScanCallback listener;
    /**
     * Holds the last batch that arrived with no listener; each new batch replaces it rather than
     * appending, and cachedAt records when it arrived.
     */
    private Barcode[] cachedBarcode;
    private long cachedAt;
    /**
     * Created on the first delivered barcode and reused for later ones; released in onDestroy.
     */
    private ToneGenerator toneG;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Binder, but all of them act on this one service's fields.
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AcoLog.d(TAG, "start scanner1 " + (scanner1 == null ? "NULL" : "NOT NULL"));
        // After START_STICKY the system may restart the service with a null intent, which is
        // treated as no reconnect.
        boolean reconnect = intent != null && intent.getBooleanExtra(RECONNECT_FLAG, false);
        // Driver creation is moved off the thread that delivers onStartCommand; the extra decides
        // whether existing drivers are torn down first.
        executor.execute(()-> initDriver(reconnect));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        if (scanner1 != null) {
            // turnOff comes before destroy so the scan is stopped, the timeout removed and the
            // notification cancelled while the driver still exists.
            scanner1.turnOff();
            scanner1.driver.destroy();
            scanner1 = null;
        }
        if (scanner2 != null) {
            scanner2.turnOff();
            scanner2.driver.destroy();
            scanner2 = null;
        }
        if (toneG != null) {
            toneG.release();
            toneG = null;
        }
        AcoLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void initDriver(boolean reconnect) {
        AcoLog.d(TAG, "init Scan Drivers " + (reconnect ? "reconnect" : "noReconnect"));
        // While the lock is held, key events, multiscan and power-level changes are refused and
        // registerCallback skips driver reconnects.
        scannerLock.lock();
        try {
            // When reconnect is false and scanner1 already exists, it is kept as it is, even if
            // the preferred type has changed; a null class leaves the slot empty.
            Class<? extends IScannerDriver> drvClass1 = ScannerService.getDriverClass(Preferences.getScanner1Type(ScannerService.this), ScannerService.this);
            if (reconnect && scanner1 != null) {
                // driver is provided, but restart (reconnect) has been requested -> destroy current driver
                scanner1.turnOff();
                scanner1.driver.destroy();
                scanner1 = null;
            }
            if (scanner1 == null && drvClass1 != null) {
                try {
                    // The reflection failures are caught and leave scanner1 null, so the second
                    // slot is still set up.
                    IScannerDriver driver = IScannerDriver.getInstance(drvClass1, ScannerService.this);
                    scanner1 = new Scanner(driver, Preferences.getScanner1Keys(ScannerService.this),
                            Preferences.getScanner1Timeout(ScannerService.this), ScannerService.this);
                    AcoLog.d(TAG, drvClass1.getSimpleName() + " created");
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                    AcoLog.w(TAG, "Cannot create driver instance " + drvClass1.getSimpleName(), e);
                    scanner1 = null;
                }
            }

            // Same steps for the second slot, using its own type, keys and timeout preferences.
            Class<? extends IScannerDriver> drvClass2 = ScannerService.getDriverClass(Preferences.getScanner2Type(ScannerService.this), ScannerService.this);
            if (reconnect && scanner2 != null) {
                scanner2.turnOff();
                scanner2.driver.destroy();
                scanner2 = null;
            }
            if (scanner2 == null && drvClass2 != null) {
                try {
                    IScannerDriver driver = IScannerDriver.getInstance(drvClass2, ScannerService.this);
                    scanner2 = new Scanner(driver, Preferences.getScanner2Keys(ScannerService.this),
                            Preferences.getScanner2Timeout(ScannerService.this), ScannerService.this);
                    AcoLog.d(TAG, drvClass2.getSimpleName() + " created");
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                    AcoLog.w(TAG, "Cannot create driver instance " + drvClass2.getSimpleName(), e);
                    scanner2 = null;
                }
            }
        } finally {
            scannerLock.unlock();
        }

    }

    /**
     * find driver class based on
     *  - scanner type
     *  - configured features
     * @param scannerType index into ScannerSupport, negative for none
     * @param context used to read the configured features
     * @return the driver class, or null if the scanner type is not supported or not configured
     */
    public static Class<? extends IScannerDriver> getDriverClass(int scannerType, Context context) {
        Set<ScannerSupport> supports = ScannerHelper.configuredFeatures(context);
        // scannerType indexes the enum constants in declaration order, so it must be below their
        // count; for example, 0 selects the first constant.
        ScannerSupport ss = scannerType < 0 ? null : ScannerSupport.values()[scannerType];
        // A type that has a driver still gets null unless ScannerHelper lists it among the
        // configured features.
        if (ss != null && supports.contains(ss)) {
            // Constants without a case here fall through to the null return.
            switch (ScannerSupport.values()[scannerType]) {
                case ALGIZ_RT7:
                    return AlgizRt7Driver.class;

                case BELRITRA:
                    return BelritraDriver.class;

                case RD62E_HONYWELL:
                    return HoneywellDriver.class;

                case NAUTIZ_X6_RFID:
                    return NautizX6AgridentDriver.class;

                case ORCA50_UHF:
                    return Orca50UhfDriver.class;

                case ORCA50_BARCODE:
                    return Orca50BcDriver.class;

                case NAUTIZ_X2_BARCODE:
                    return NautizX2BcDriver.class;
            }
        }
        return null;
    }

    boolean handleKeyEvent(KeyEvent event) {
        // Returning false while setup holds the lock reports the key as unhandled, the same result
        // as a non-trigger key.
        if (!scannerLock.tryLock()) {
            AcoLog.i(TAG, "initializing, cannot handle key");
            return false;
        }
        try {
            // scanner1 is asked first, so a key code listed for both scanners only triggers
            // scanner1.
            if (scanner1 != null && scanner1.handleKeyEvent(event)) {
                return true;
            }
            if (scanner2 != null && scanner2.handleKeyEvent(event)) {
                return true;
            }
            return false;
        } finally {
            scannerLock.unlock();
        }
    }

    enum State { ON, OFF }
    /**
     * Wraps one driver with its trigger key codes, timeout, on/off state and the running
     * notification; turnOn and turnOff keep state, driver and notification in step.
     */
    class Scanner {
        IScannerDriver driver;
        final List<Integer> keycodes;
        final Context context;
        final NotificationManager notificationMgr;
        /**
         * In seconds; 0 means the scanner runs only while the key is held.
         */
        int timeout;
        State state = State.OFF;
        /**
         * A single Runnable instance is kept so that removeCallbacks can cancel exactly the
         * pending timeout.
         */
        private final Runnable runnable = ScannerService.Scanner.this::onTimeout;
        /**
         * Bound to the main looper, so onTimeout runs on the main thread.
         */
        private final Handler handler;
        private boolean multiScan = false;
        /**
         * Data strings already delivered since the last turnOn; they are used to drop repeats
         * within one scan.
         */
        private Set<String> barcodeCache = new HashSet<>();
        final IDriverCallback scanCallback =  barcodes -> {
            // unless the driver switches itself on and off, barcodes arriving while the scanner is off are ignored
            if (!driver.onOffBySystem() && state != State.ON) { // trigger key is released, no more accepting
                AcoLog.d(TAG, "ignore barcode while scanner is off");
                return;
            }
            // In single-scan mode the first accepted batch ends the scan; in multiscan the scanner
            // stays on until the key is released.
            if (!multiScan) {
                turnOff();
            }
            List<Barcode> result = new ArrayList<>();
            for (Barcode bc : barcodes) {
                // prevent the same tag from being processed multiple times during one scan
                if (driver.onOffBySystem() || barcodeCache.add(bc.data)) {
                    result.add(bc);
                }
            }
            // A batch made only of repeats causes no beep, vibration or delivery.
            if (result.isEmpty()) return;
            ScannerService.this.barcodeRead(result.toArray(new Barcode[0]));
        };

        /**
         * The callback is registered in the constructor, so the driver can deliver as soon as this
         * object exists.
         */
        Scanner(IScannerDriver scannerDriver, List<Integer> keycodes, int timeout, Context context) {
            this.driver = scannerDriver;
            this.keycodes = keycodes;
            this.timeout = timeout;
            this.handler = new Handler(Looper.getMainLooper());
            this.context = context;
            driver.registerCallback(scanCallback);

            notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        boolean handleKeyEvent(KeyEvent event) {
            // Returning false lets ScannerService offer the key to the other scanner.
            if (!keycodes.contains(event.getKeyCode())) return false;

            switch (event.getAction()) {
                // Key auto-repeat sends more ACTION_DOWN events; turnOn ignores them while ON, but
                // setTimeout restarts the timer. Example: with timeout 5, a press at t=0 turns the
                // scanner off at t=5 unless a barcode arrives earlier.
                case KeyEvent.ACTION_DOWN: // trigger the scanner
                    turnOn();
                    if (timeout > 0 && !multiScan) { // don't set timeout in multiscan mode
                        setTimeout();
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    // With a timeout and no multiscan, releasing the key does nothing: the scan
                    // ends on a barcode or when the timer fires.
                    if (timeout == 0 || multiScan) { // if no timeout is configured, stop scanner immediately
                        turnOff();
                    }
                    break;
            }
            // A matching key is consumed even when its action is neither down nor up.
            return true;
        }
        void setMultiScan(boolean on) {
            // Changes key and callback behaviour at once, but the driver's scan mode is only
            // chosen at the next turnOn.
            multiScan = on;
        }

        void setPowerLevel(TransmitterPowerLevel powerLevel) {
            driver.setPowerLevel(powerLevel);
        }
        void turnOn() {
            if (state == State.OFF) {
                barcodeCache.clear(); // start of scanner must forget about previous scans
                try {
                    // If startScan throws, state stays OFF and no notification is shown, so the
                    // next key press retries.
                    driver.startScan(multiScan ? ScanMode.MULTIPLE : ScanMode.DEFAULT);
                } catch (ScanException e) {
                    AcoLog.e(TAG, "could not start scanner", e);
                    return;
                }
                state = State.ON;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "welvobex.notification.default");
                builder.setContentTitle(context.getResources().getString(R.string.notification_scanner_running));
                builder.setContentText(context.getResources().getString(R.string.notification_scanner_running));
                builder.setSmallIcon(R.drawable.notification_barcode);
                builder.setAutoCancel(false);
                // Silent, so the notification makes no sound each time scanning starts.
                builder.setSilent(true);
                notificationMgr.notify(NotificationHelper.ID_SCANNER_SERVICE, builder.build());
                AcoLog.d(TAG, "Scanner ON");
            }
        }

        void turnOff() {
            if (state == State.ON) {
                // Drops any pending timeout, so an old timer cannot stop a later scan.
                handler.removeCallbacks(runnable);
                driver.stopScan();
                state = State.OFF;
                notificationMgr.cancel(NotificationHelper.ID_SCANNER_SERVICE);
                AcoLog.d(TAG, "Scanner OFF");
            }
        }
        private void onTimeout() {
            AcoLog.d(TAG, "Timeout");
            turnOff();
        }
        private void setTimeout() {
            handler.removeCallbacks(runnable);
            // Any earlier timer is removed first; seconds become milliseconds, e.g. 3 becomes
            // 3000.
            handler.postDelayed(runnable, timeout * 1000L);
        }
    }

    public void barcodeRead(Barcode[] barcodes) {
        try {
            // A failure to create or play the tone is swallowed so that vibration and delivery
            // still happen.
            if (toneG == null) toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
        } catch (Exception ignore) {}
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // VibrationEffect needs API 26; older devices use the plain duration call, also 500
            // ms.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
        if (listener != null) {
            // Barcodes are delivered one call each, in batch order.
            for (Barcode barcode : barcodes) {
                AcoLog.d(TAG, "notify " + listener.getClass().getSimpleName() + " bc: " + barcode.data + " (" + barcode.symbology.name() + ")");
                listener.onBarcodeRead(barcode);
            }
        } else {
            AcoLog.d(TAG, "barcodes cached");
            // Only this batch is kept; any older cached batch is overwritten.
            addToCache(barcodes);
        }
    }

    private void addToCache(Barcode[] barcode) {
        this.cachedBarcode = barcode;
        this.cachedAt = System.currentTimeMillis();
    }
    private Barcode[] readFromCache() {
        long age = System.currentTimeMillis() - cachedAt;
        // Example: cached at 1000 ms and read at 3500 ms gives an age of 2500 > 2000, so the
        // result is null.
        return age > CACHE_TIME ? null : cachedBarcode;
    }

    public class Binder extends android.os.Binder {

        /**
         * Reconnects each existing driver unless setup holds the lock, then installs the listener
         * and replays any cached batch younger than CACHE_TIME.
         */
        public void registerCallback(final IScanCallback listener) throws ScannerNotAvailableException {
            if (scannerLock.tryLock()) {
                try {
                    if (scanner1 != null) scanner1.driver.reconnect();
                    if (scanner2 != null) scanner2.driver.reconnect();
                } finally {
                    scannerLock.unlock();
                }
            } else {
                AcoLog.i(TAG, "initializing, cannot reconnect");
            }

            // Any previous listener is replaced without being told.
            ScannerService.this.listener = listener;
            AcoLog.d(TAG, listener.getClass().getSimpleName() + " listener registered");

            // check if barcodes are cached and not expired
            Barcode[] barcodes = readFromCache();
            if (barcodes != null) {
                for (Barcode barcode : barcodes) {
                    AcoLog.d(TAG, "notify " + listener.getClass().getSimpleName() + " bc: " + barcode.data + " (" + barcode.symbology.name() + ")");
                    listener.onBarcodeRead(barcode);
                }
            }
        }

        public void setMultiScan(boolean onOff) {
            // While setup holds the lock the change is dropped and only logged; callers are not
            // told.
            if (scannerLock.tryLock()) {
                try {
                    if (scanner1 != null) scanner1.setMultiScan(onOff);
                    if (scanner2 != null) scanner2.setMultiScan(onOff);
                } finally {
                    scannerLock.unlock();
                }
            } else {
                AcoLog.i(TAG, "initializing, toggle multiscan");
            }
        }

        public void setPowerLevel(TransmitterPowerLevel powerLevel) {
            if (scannerLock.tryLock()) {
                try {
                    if (scanner1 != null) scanner1.setPowerLevel(powerLevel);
                    if (scanner2 != null) scanner2.setPowerLevel(powerLevel);
                } finally {
                    scannerLock.unlock();
                }
            } else {
                AcoLog.i(TAG, "initializing, toggle multiscan");
            }
        }

        public void unregisterCallback(final IScanCallback listener) {
            // Compares identity, so unregistering a listener that has already been replaced leaves
            // the newer one in place.
            if (ScannerService.this.listener == listener) {
                ScannerService.this.listener = null;
                AcoLog.d(TAG, listener.getClass().getSimpleName() + " listener unregistered");
            }
        }

        public boolean keyEvent(KeyEvent event) {
            // Goes through the same tryLock path as direct key handling, so it returns false
            // during setup.
            return ScannerService.this.handleKeyEvent(event);
        }
    }
}
