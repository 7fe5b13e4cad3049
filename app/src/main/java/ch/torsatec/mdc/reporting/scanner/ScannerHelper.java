package ch.torsatec.mdc.reporting.scanner;

import android.content.Context;
import android.database.Cursor;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.text.ParseException;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ScannerSupport;
import net.welvobex.model.admin1.cci.EditMask;

/**
 * Which scanners the business has configured, and which products and locations a barcode may
 * stand for.
 */
public class ScannerHelper {
    private static final String TAG = ScannerHelper.class.getSimpleName();

    /**
     * The business's dynamic features hold ScannerSupport ordinals, comma separated; unknown ones
     * are skipped.
     */
    public static Set<ScannerSupport> configuredFeatures(Context context) {
        Set<ScannerSupport> result = EnumSet.noneOf(ScannerSupport.class);
        try (Cursor c = context.getContentResolver().query(Configuration.Business.CONTENT_URI,
                new String[]{Configuration.Business.DYNAMIC_FEATURES}, null, null, null)) {
            if (c != null && c.moveToNext() && !c.isNull(0)) {
                for (String code : c.getString(0).split(",")) {
                    try {
                        int ordinal = Integer.parseInt(code.trim());
                        if (ordinal >= 0 && ordinal < ScannerSupport.values().length) {
                            result.add(ScannerSupport.values()[ordinal]);
                        }
                    } catch (NumberFormatException e) {
                        AcoLog.w(TAG, "invalid feature '" + code + "'");
                    }
                }
            }
        }
        return result;
    }

    public static boolean isScannerAvailable(Context context) {
        return !configuredFeatures(context).isEmpty();
    }

    public static Set<Long> getCandidateProducts(Barcode barcode, Context context) {
        return getCandidateProducts(barcode, false, context);
    }

    /**
     * The local ids of the products that hold the barcode's data as a number, under a product
     * prefix of the barcode's symbology (normalized by the prefix's format).
     *
     * @param withCache also the product that the barcode cache gives for the barcode
     */
    public static Set<Long> getCandidateProducts(Barcode barcode, boolean withCache, Context context) {
        Set<Long> result = new LinkedHashSet<>();
        if (withCache) {
            String serverId = new BarcodeCache(context).get(barcode);
            if (serverId != null) {
                try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI,
                        new String[]{"_id"}, "serverId = ?", new String[]{serverId}, null)) {
                    while (c.moveToNext()) {
                        result.add(c.getLong(0));
                    }
                }
            }
        }
        for (NumberPrefixes.NR spec : NumberPrefixes.getProductSpecs(barcode.getSymbology(), context)) {
            String number = normalized(spec, barcode);
            if (number == null) {
                continue;
            }
            try (Cursor c = context.getContentResolver().query(Products.Product.WITH_NUMBERS_URI,
                    new String[]{"_id"}, "prefix = ? AND number = ?", new String[]{spec.prefix, number}, null)) {
                while (c.moveToNext()) {
                    result.add(c.getLong(0));
                }
            }
        }
        return result;
    }

    /**
     * The local ids of the locations that hold the barcode's data as a number, under a location
     * prefix of the barcode's symbology.
     */
    public static Set<Long> getCandidateLocations(Barcode barcode, Context context) {
        Set<Long> result = new LinkedHashSet<>();
        List<NumberPrefixes.NR> specs = NumberPrefixes.getLocationSpecs(barcode.getSymbology(), context);
        for (NumberPrefixes.NR spec : specs) {
            String number = normalized(spec, barcode);
            if (number == null) {
                continue;
            }
            try (Cursor c = context.getContentResolver().query(Products.Location.CONTENT_URI,
                    new String[]{"_id"}, "_id IN (SELECT location FROM locationNumber WHERE prefix = ? AND number = ?)",
                    new String[]{spec.prefix, number}, null)) {
                while (c.moveToNext()) {
                    result.add(c.getLong(0));
                }
            }
        }
        return result;
    }

    /**
     * The barcode's data as the prefix's format stores it, or null if the format refuses it.
     */
    private static String normalized(NumberPrefixes.NR spec, Barcode barcode) {
        try {
            return new EditMask(spec.format == null ? EditMask.DEFAULT_FORMAT : spec.format, spec.type)
                    .normalized(barcode.getData());
        } catch (ParseException e) {
            return null;
        }
    }
}
