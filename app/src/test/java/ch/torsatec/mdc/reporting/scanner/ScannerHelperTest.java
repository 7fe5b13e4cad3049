package ch.torsatec.mdc.reporting.scanner;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.util.Set;

import net.welvobex.base.codes.NumberScope;
import net.welvobex.base.codes.NumberType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    private void spec(String prefix, NumberType type, NumberScope scope, String format) {
        ContentValues v = new ContentValues();
        v.put("prefix", prefix);
        v.put("prefixType", type.code());
        v.put("scope", scope.code());
        v.put("format", format);
        cr.insert(Configuration.NumberSpec.CONTENT_URI, v);
    }

    /** A product (or location) with one number; its numbers are at {its uri}/number. */
    private long numbered(Uri table, String key, String value, String prefix, String number) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        Uri uri = cr.insert(table, v);
        v = new ContentValues();
        v.put("prefix", prefix);
        v.put("number", number);
        cr.insert(Uri.withAppendedPath(uri, "number"), v);
        return ContentUris.parseId(uri);
    }

    @Test
    public void findsProductsAndLocationsByNormalizedNumberOfTheSymbologysPrefixes() {
        Robolectric.setupContentProvider(Products.class, Products.AUTHORITY);
        spec("EAN", NumberType.EAN_13, NumberScope.PRODUCT_GLOBAL, "{}{\\d{13}}{}");
        spec("TAG", NumberType.CODE_39, NumberScope.PRODUCT_PRIV, "{[ -]}{}{}U");
        spec("BOX", NumberType.CODE_39, NumberScope.BUILDING_GLOBAL, "{}{}{}");
        long ean = numbered(Products.Product.CONTENT_URI, "serverId", "p1", "EAN", "4006381333931");
        long tag = numbered(Products.Product.CONTENT_URI, "serverId", "p2", "TAG", "AB12");
        long box = numbered(Products.Location.CONTENT_URI, "ean", "L1", "BOX", "ab-12");

        Barcode code39 = new Barcode("ab-12", Symbology.CODE39);
        assertEquals(Set.of(ean), ScannerHelper.getCandidateProducts(new Barcode("4006381333931", Symbology.EAN13), ctx));
        assertEquals(Set.of(), ScannerHelper.getCandidateProducts(new Barcode("400638133393", Symbology.EAN13), ctx));
        assertEquals(Set.of(tag), ScannerHelper.getCandidateProducts(code39, ctx));
        assertEquals(Set.of(box), ScannerHelper.getCandidateLocations(code39, ctx));
        assertEquals(Set.of(), ScannerHelper.getCandidateLocations(new Barcode("ab-12", Symbology.QR), ctx));

        new BarcodeCache(ctx).add(new Barcode("X9", Symbology.QR), "p1");
        assertEquals(Set.of(ean), ScannerHelper.getCandidateProducts(new Barcode("X9", Symbology.QR), true, ctx));
    }
}
