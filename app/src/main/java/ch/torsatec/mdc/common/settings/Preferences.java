/*
 * Typed access to one private SharedPreferences file holding app settings: ids, printer and
 * weighing scale addresses, scanner types, timeouts and key codes, orientation, web view scale and
 * flags. Each static getter reads one key and supplies its own default when the key is absent.
 * Writes go through Editor, which collects changes and, on apply, broadcasts the new resource id,
 * printer address or scale address when a matching setter was called. Enums are stored by ordinal,
 * so the order of their constants is part of the stored format.
 */
package ch.torsatec.mdc.common.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Set;

public class Preferences {
    /**
     * Extra and action names for the broadcasts sent by Editor.apply; EXTRA_NEW_ADDRESS is shared
     * by the printer and the scale broadcast.
     */
    public static final String EXTRA_NEW_RESOURCE = "ch.torsatec.mdc.Preferences.newResource";
    public static final String EXTRA_NEW_ADDRESS = "ch.torsatec.mdc.Preferences.newAddress";
    public static final String ACTION_RESOURCE_CHANGED = "ch.torsatec.mdc.Preferences.ResourceChanged";
    public static final String ACTION_PRINTER_CHANGED = "ch.torsatec.mdc.Preferences.PrinterChanged";
    public static final String ACTION_SCALE_CHANGED = "ch.torsatec.mdc.Preferences.ScaleChanged";

    /**
     * Every setting below, and the driver settings read by IScannerDriver.getInstance, live in
     * this one file.
     */
    private static final String FILE_NAME = "reportingPreferences";

    /**
     * These strings are the names under which values are saved; renaming one makes values stored
     * under the old name unreachable.
     */
    private static final String KEY_ID = "reporterId";
    private static final String KEY_TOKEN = "firebaseInstanceToken";
    private static final String KEY_RESOURCE = "resourceId";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_PRINTER = "printingDeviceAddress";
    private static final String KEY_SCANNER1_TYPE = "scanner1TypeN";
    private static final String KEY_SCANNER2_TYPE = "scanner2TypeN";
    private static final String KEY_SCANNER1_TIMEOUT = "scanner1Timeout";
    private static final String KEY_SCANNER2_TIMEOUT = "scanner2Timeout";
    private static final String KEY_WEBSVIEW_SCALE = "webviewScale1";
    /**
     * Keycode keys are prefixes: the digits 0 to 4 are appended, giving the names scanner1Keycode0
     * to scanner1Keycode4.
     */
    private static final String KEY_SCANNER1_KEYCODE = "scanner1Keycode";
    private static final String KEY_SCANNER2_KEYCODE = "scanner2Keycode";
    private static final String KEY_SCALE = "scaleDeviceAddress";
    private static final String KEY_SCALE_TYPE = "scaleType";
    private static final String KEY_INT_MAX = "scaleInterruptMax";
    private static final String KEY_INT_MIN = "scaleInterruptMin";
    private static final String KEY_MANUALWEIGHTENTRY = "manualWeightEntry";
    private static final String KEY_CREATEPOSITIONSWITHSCANNER = "createPositionsWithScanner";
    private static final String KEY_SHOWALLDISPOSEDORDERS = "showAllDisposedOrders";
    private static final String KEY_PRODUCTSEARCHNUMERIC = "productSearchNumeric";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_HIDDEN_REPORTTYPES = "hiddenReporttypes";
    private static final String KEY_CONSTANTWEIGHTDETECTION_PERIOD = "constantWeightDetectionPeriod";
    private static final String KEY_CONSTANTWEIGHTDETECTION_VARIANCE = "constantWeightDetectionVariance";

    /**
     * Returned by getWebviewScale when nothing is stored; DisplaySettings falls back to the same
     * 180 for unparsable input.
     */
    private static final int            WEBVIEW_SCALE_DEFAULT = 180;
    /**
     * Used when no orientation is stored; its ordinal is the default passed to getInt.
     */
    static final Orientation    DEFAULT_ORIENTATION  = Orientation.PORTRAIT;

    private Preferences() {
        // static class
    }

    /**
     * Opened in private mode; getters and Editor both go through this method, so they always work
     * on the same file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Orientation getOrientation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // The stored ordinal indexes values(): 0 gives PORTRAIT, 1 LANDSCAPE, 2 FLEXIBLE. A stored
        // number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return Orientation.values()[prefs.getInt(KEY_ORIENTATION, DEFAULT_ORIENTATION.ordinal())];
    }

    public static int getScreenOrientation(Context context) {
        return getScreenOrientation(getOrientation(context));
    }

    static int getScreenOrientation(Orientation orientation) {
        // PORTRAIT and LANDSCAPE map to fixed activity orientations; FLEXIBLE falls to the default
        // branch and leaves the choice to the system.
        switch (orientation) {
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public static String getReporterId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(KEY_ID, null);
    }

    public static String getResourceId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(KEY_RESOURCE, null);
    }

    public static String getPrintingDevice(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(KEY_PRINTER, null);
    }

    /**
     * -1 is returned when no type is stored for the scanner.
     */
    public static int getScanner1Type(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_SCANNER1_TYPE, -1);
    }

    public static int getScanner2Type(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_SCANNER2_TYPE, -1);
    }

    /**
     * Both scanner timeouts default to 5 when unset.
     */
    public static int getScanner1Timeout(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_SCANNER1_TIMEOUT, 5);
    }

    public static int getScanner2Timeout(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_SCANNER2_TIMEOUT, 5);
    }

    /**
     * Always yields a usable scale, 180 when unset.
     */
    public static int getWebviewScale(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_WEBSVIEW_SCALE, WEBVIEW_SCALE_DEFAULT);
    }

    /**
     * Returns 0 when unset, so callers can tell a stored scale from the 180 default.
     */
    public static int getStoredWebviewScale(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_WEBSVIEW_SCALE, 0);
    }

    /**
     * Defaults to the code "CHF"; Currency.getInstance throws IllegalArgumentException if the
     * stored code is not a known currency code.
     */
    public static Currency getCurrency(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String currency = prefs.getString(KEY_CURRENCY, "CHF");

        return Currency.getInstance(currency);
    }

    public static String getScaleDevice(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(KEY_SCALE, null);
    }

    /**
     * Interrupt bounds are stored as longs and default to 600 (min) and 2000 (max); the pair is
     * not checked against each other.
     */
    public static Long getScaleInterruptMin(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(KEY_INT_MIN, 600);
    }

    public static Long getScaleInterruptMax(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(KEY_INT_MAX, 2000);
    }

    public static Set<String> getHiddenReporttypes(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // With nothing stored the default is the immutable empty set, so a caller adding to the
        // result then fails.
        return prefs.getStringSet(KEY_HIDDEN_REPORTTYPES, Collections.<String>emptySet());
    }

    public static Boolean isManualWeightEntry(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(KEY_MANUALWEIGHTENTRY, false);
    }

    /**
     * This flag and the next default to true, unlike the other boolean settings here.
     */
    public static Boolean isCreatePositionsWithScanner(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(KEY_CREATEPOSITIONSWITHSCANNER, true);
    }

    public static Boolean isShowAllDisposedOrders(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(KEY_SHOWALLDISPOSEDORDERS, true);
    }

    public static Boolean isProductSearchNumeric(Context context) {
        return getPrefs(context).getBoolean(KEY_PRODUCTSEARCHNUMERIC, false);
    }

    /**
     * Defaults of 1000 for the period and 5 for the variance when unset.
     */
    public static Integer getConstantWeightDetectionPeriod(Context context) {
        return getPrefs(context).getInt(KEY_CONSTANTWEIGHTDETECTION_PERIOD, 1000);
    }

    public static Integer getConstantWeightDetectionVariance(Context context) {
        return getPrefs(context).getInt(KEY_CONSTANTWEIGHTDETECTION_VARIANCE, 5);
    }

    /**
     * Reads the five slots 0 to 4 in order and skips any missing or negative entry, so gaps close
     * up: keys stored only in slots 0 and 2 give a list of two.
     */
    public static List<Integer> getScanner1Keys(Context context) {
        List<Integer> keys = new ArrayList<>();
        SharedPreferences prefs = getPrefs(context);
        int key;

        for (int i = 0; i < 5; i++) {
            key = prefs.getInt(KEY_SCANNER1_KEYCODE + Integer.toString(i), -1);
            if (key >= 0) {
                keys.add(key);
            }
        }

        return keys;
    }

    public static List<Integer> getScanner2Keys(Context context) {
        List<Integer> keys = new ArrayList<>();
        SharedPreferences prefs = getPrefs(context);
        int key;

        for (int i = 0; i < 5; i++) {
            key = prefs.getInt(KEY_SCANNER2_KEYCODE + Integer.toString(i), -1);
            if (key >= 0) {
                keys.add(key);
            }
        }

        return keys;
    }

    public static String getFirebaseInstanceToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    public static ScaleType getScaleType(Context context) {
        // The stored ordinal indexes ScaleType; the default 0 selects PKSA.
        return ScaleType.values()[getPrefs(context).getInt(KEY_SCALE_TYPE, 0)];
    }

    /**
     * Each call wraps a fresh SharedPreferences.Editor with all change flags cleared.
     */
    public static Editor getEditor(Context context) {
        return new Editor(getPrefs(context).edit(), context);
    }

    public enum ScaleType {
        /**
         * The description is display text and is not stored; only the ordinal is saved, so PKSA is
         * 0 and BOESCH is 1.
         */
        PKSA("Rinderwaage (Rinstrum)"), BOESCH("Lastwagenwaage (Pfister)");

        private final String description;

        ScaleType(String description) {
            this.description = description;
        }

        public String description() {
            return this.description;
        }
    }

    public enum Orientation {
        /**
         * Saved by ordinal through setOrientation and read back in getOrientation, so new
         * constants must go at the end.
         */
        PORTRAIT, LANDSCAPE, FLEXIBLE
    }

    /**
     * Chained builder over SharedPreferences.Editor: each setter returns this, and nothing reaches
     * the file until apply is called.
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;
        private final Context context;
        /**
         * These flags record which setters ran, so apply knows which broadcasts to send.
         */
        private boolean resourceChanged = false;
        private boolean printerChanged = false;
        private boolean scaleChanged = false;

        private Editor(SharedPreferences.Editor editor, Context context) {
            this.editor = editor;
            this.context = context;
        }

        /**
         * Changes made through the raw editor are written by apply too, but they set no flag and
         * trigger no broadcast.
         */
        public SharedPreferences.Editor getEditor() {
            return editor;
        }

        public void apply() {
            // SharedPreferences.apply updates the in-memory values at once and writes to disk
            // later, so the getters below already read the new values.
            editor.apply();

            // Flags stay set after apply, so a second apply on the same Editor sends the same
            // broadcasts again.
            if (resourceChanged) {
                Intent intent = new Intent(ACTION_RESOURCE_CHANGED);
                intent.putExtra(EXTRA_NEW_RESOURCE, getResourceId(context));
                context.sendBroadcast(intent);
            }
            if (printerChanged) {
                Intent intent = new Intent(ACTION_PRINTER_CHANGED);
                intent.putExtra(EXTRA_NEW_ADDRESS, getPrintingDevice(context));
                context.sendBroadcast(intent);
            }
            if (scaleChanged) {
                Intent intent = new Intent(ACTION_SCALE_CHANGED);
                // Sent as well after setManualWeightEntry or setScaleType; the extra then carries
                // the current scale address, changed or not.
                intent.putExtra(EXTRA_NEW_ADDRESS, getScaleDevice(context));
                context.sendBroadcast(intent);
            }
        }

        public Editor setConstantWeightDetectionPeriod(int period) {
            editor.putInt(KEY_CONSTANTWEIGHTDETECTION_PERIOD, period);
            return this;
        }

        public Editor setConstantWeightDetectionVariance(int variance) {
            editor.putInt(KEY_CONSTANTWEIGHTDETECTION_VARIANCE, variance);
            return this;
        }

        public Editor setResourceId(String id) {
            editor.putString(KEY_RESOURCE, id);
            resourceChanged = true;
            return this;
        }

        /**
         * Writes one slot per list entry up to five, ignoring any further entries, and removes the
         * remaining slots, so a shorter list clears older keys. Unlike setScanner2Keys,
         * keys.size() is called without a null check.
         */
        public Editor setScanner1Keys(List<Integer> keys) {
            for (int i = 0; i < 5; i++) {
                if (keys.size() > i) {
                    this.editor.putInt(KEY_SCANNER1_KEYCODE + Integer.toString(i), keys.get(i));
                } else {
                    this.editor.remove(KEY_SCANNER1_KEYCODE + Integer.toString(i));
                }
            }
            return this;
        }

        public Editor setScanner2Keys(List<Integer> keys) {
            for (int i = 0; i < 5; i++) {
                // A null list is treated as empty and clears all five slots.
                if (keys != null && keys.size() > i) {
                    this.editor.putInt(KEY_SCANNER2_KEYCODE + Integer.toString(i), keys.get(i));
                } else {
                    this.editor.remove(KEY_SCANNER2_KEYCODE + Integer.toString(i));
                }
            }
            return this;
        }

        public Editor setReporterId(String id) {
            editor.putString(KEY_ID, id);
            return this;
        }

        public Editor setFirebaseInstanceToken(String id) {
            editor.putString(KEY_TOKEN, id);
            return this;
        }

        /**
         * Marks the printer as changed so apply broadcasts ACTION_PRINTER_CHANGED.
         */
        public Editor setPrinitingDevice(String address) {
            editor.putString(KEY_PRINTER, address);
            printerChanged = true;
            return this;
        }

        public Editor setScaleDevice(String address) {
            editor.putString(KEY_SCALE, address);
            scaleChanged = true;
            return this;
        }

        public Editor setHiddenReporttypes(Set<String> reportTypes) {
            editor.putStringSet(KEY_HIDDEN_REPORTTYPES, reportTypes);
            return this;
        }

        /**
         * Stores the currency code, for example "CHF", which getCurrency turns back into a
         * Currency.
         */
        public Editor setCurrency(Currency currency) {
            editor.putString(KEY_CURRENCY, currency.getCurrencyCode());
            return this;
        }

        /**
         * Also marks the scale as changed, so toggling manual entry sends the scale broadcast.
         */
        public Editor setManualWeightEntry(boolean value) {
            editor.putBoolean(KEY_MANUALWEIGHTENTRY, value);
            scaleChanged = true;
            return this;
        }

        public Editor setCreatePositionsWithScanner(boolean value) {
            editor.putBoolean(KEY_CREATEPOSITIONSWITHSCANNER, value);
            return this;
        }

        public Editor setShowAllDisposedOrders(boolean value) {
            editor.putBoolean(KEY_SHOWALLDISPOSEDORDERS, value);
            return this;
        }

        public Editor setProductSearchNumeric(boolean value) {
            editor.putBoolean(KEY_PRODUCTSEARCHNUMERIC, value);
            return this;
        }

        /**
         * Stores the ordinal, so LANDSCAPE is saved as 1.
         */
        public Editor setOrientation(Orientation orientation) {
            editor.putInt(KEY_ORIENTATION, orientation.ordinal());
            return this;
        }

        public Editor setScaleInterruptMax(long interval) {
            editor.putLong(KEY_INT_MAX, interval);
            return this;
        }

        public Editor setScaleInterruptMin(long interval) {
            editor.putLong(KEY_INT_MIN, interval);
            return this;
        }

        /**
         * Stores the ordinal and marks the scale as changed.
         */
        public Editor setScaleType(ScaleType type) {
            editor.putInt(KEY_SCALE_TYPE, type.ordinal());
            scaleChanged = true;
            return this;
        }

        public Editor setScanner1Type(int type) {
            editor.putInt(KEY_SCANNER1_TYPE, type);
            return this;
        }

        public Editor setScanner1Timeout(int timeout) {
            editor.putInt(KEY_SCANNER1_TIMEOUT, timeout);
            return this;
        }

        /**
         * A null type removes the key, so getScanner2Type returns -1 again.
         */
        public Editor setScanner2Type(Integer type) {
            if (type != null) {
                editor.putInt(KEY_SCANNER2_TYPE, type);
            } else {
                editor.remove(KEY_SCANNER2_TYPE);
            }
            return this;
        }

        public Editor setScanner2Timeout(int timeout) {
            editor.putInt(KEY_SCANNER2_TIMEOUT, timeout);
            return this;
        }

        /**
         * The value is stored without a range check; it is not marked as changed, so apply sends
         * no broadcast for it.
         */
        public Editor setWebviewScale(int scale) {
            editor.putInt(KEY_WEBSVIEW_SCALE, scale);
            return this;
        }
    }
}
