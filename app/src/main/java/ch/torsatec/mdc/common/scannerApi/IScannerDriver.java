package ch.torsatec.mdc.common.scannerApi;

import android.content.Context;
import android.content.SharedPreferences;

import ch.torsatec.mdc.common.settings.Preferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Standard interface for scanner drivers.
 */
public interface IScannerDriver {

    void destroy();

    /**
     * set the callback, to be called when one or more barcodes have been read.
     *
     * @param callback the callback instance
     * @see IDriverCallback
     */
    void registerCallback(IDriverCallback callback);

    /**
     * Drivers that do not override this ignore the power level.
     */
    default void setPowerLevel(TransmitterPowerLevel powerLevel) {
    }

    /**
     * Starts the scanner.
     *
     * @param mode Scanner mode.
     * @throws ScanException if able to connect but not able to actually start the scan.
     */
    void startScan(ScanMode mode) throws ScanException;

    /**
     * Stops the scanner during the scan process initiated by {@link #startScan ( ScanMode )}
     */
    void stopScan();

    /**
     * Gets available settings for this driver.
     *
     * @return settings list.
     * @throws NoSuchMethodException     if reflection method cannot be found
     * @throws InvocationTargetException same
     * @throws IllegalAccessException    same
     */
    static List<ScannerSetting> settings(Class driverClass) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        // The driver class must declare its own static no-argument method named "settings".
        // getDeclaredMethod does not find inherited methods, and invoke(null) only works for
        // static methods.
        return (List<ScannerSetting>) driverClass.getDeclaredMethod("settings").invoke(null);
    }

    /**
     * Builds a driver from its class. Only the settings the driver declares, and that are present
     * in the preferences, go into the map. Absent keys are left out rather than defaulted, so the
     * driver falls back to its own defaults.
     */
    static IScannerDriver getInstance(Class driverClass, Context context) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException, InstantiationException {
        List<ScannerSetting> settings = IScannerDriver.settings(driverClass);
        Map<String, Object> sVals = new HashMap<>();
        SharedPreferences prefs = Preferences.getPrefs(context);
        Object val;

        for (ScannerSetting ss : settings) {
            // The defaults passed to the getters below are never used, because the key is known to
            // exist. A key stored with a different type than declared makes the getter throw
            // ClassCastException.
            if (prefs.contains(ss.name)) {
                val = null;
                switch (ss.type) {
                    case BOOLEAN:
                        val = prefs.getBoolean(ss.name, false);
                        break;
                    case INTEGER:
                        val = prefs.getInt(ss.name, 0);
                        break;
                    case STRING:
                        val = prefs.getString(ss.name, null);
                        break;
                }
                // Settings whose type matched no case, and string settings that read back as null,
                // are left out of the map.
                if (val != null) {
                    sVals.put(ss.name, val);
                }
            }
        }
        // The driver must have a public constructor taking (Context, Map). Otherwise
        // NoSuchMethodException is thrown.
        Constructor constr = driverClass.getConstructor(Context.class, Map.class);

        return (IScannerDriver) constr.newInstance(context, sVals);
    }

    /**
     * Re-initializes the scanner (connects again).
     *
     * @throws ScannerNotAvailableException if reconnection was not successful.
     */
    void reconnect() throws ScannerNotAvailableException;

    /**
     * Drivers that do not override this return false.
     */
    default boolean onOffBySystem() {
        return false;
    }
}
