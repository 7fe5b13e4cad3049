/*
 * Holds shared Belritra configuration used when the scan activities set up capture: a licence key
 * chosen by package name, the enabled symbologies and the accepted Code 39 symbol counts.
 */
package ch.torsatec.mdc.reporting.belritra;

import android.content.Context;

import ch.torsatec.mdc.common.util.AcoLog;

import com.belritra.datacapture.barcode.capture.SymbologySettings;
import com.belritra.datacapture.barcode.data.Symbology;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BelritraHelper {
    private static final String TAG = "BelritraHelper";

    protected static String getLicenceKey(Context context) {
        // The ".mdm" test runs first, so a package name containing both substrings gets the mdm
        // key.
        if (context.getPackageName().contains(".mdm")) {
            AcoLog.d(TAG, "use mdm licence");
            return "YOUR_MDM_LICENCE_KEY";
        }
        if (context.getPackageName().contains(".ps")) {
            AcoLog.d(TAG, "use playstore licence");
            return "YOUR_PLAYSTORE_LICENCE_KEY";
        }

        // With no matching substring, a warning is logged and a fixed text is returned in place of
        // a key.
        AcoLog.w(TAG, "no licence key for package " + context.getPackageName());
        return "No Licence";
    }

    protected static Set<Symbology> getSymbologies() {
        // A new set is built on each call, so callers can change it freely. barcodeRead maps each
        // of these five symbologies to its own app symbology.
        HashSet<Symbology> symbologies = new HashSet<>();
        symbologies.add(Symbology.EAN13_UPCA);
        symbologies.add(Symbology.QR);
        symbologies.add(Symbology.DATA_MATRIX);
        symbologies.add(Symbology.CODE39);
        symbologies.add(Symbology.CODE128);
        return symbologies;
    }

    protected static void setCode39(SymbologySettings settings) {
        // The fourteen counts 7 through 20 inclusive are passed as the active set.
        settings.setActiveSymbolCounts(
                new HashSet<>(Arrays.asList(
                        (short) 7, (short) 8, (short) 9, (short) 10, (short) 11, (short) 12, (short) 13, (short) 14,
                        (short) 15, (short) 16, (short) 17, (short) 18, (short) 19, (short) 20)));
    }
}
