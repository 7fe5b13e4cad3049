package ch.torsatec.mdc.reporting.scanner.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCacheTest {
    @Test
    public void resolvesBarcodeOfSameSymbologyOnly() {
        BarcodeCache cache = new BarcodeCache(RuntimeEnvironment.getApplication());
        Barcode ean = new Barcode("4006381333931", Symbology.EAN13);
        cache.add(ean, "p2");
        cache.add(new Barcode("X1", Symbology.UNKNOWN), "p3");
        assertEquals("p2", cache.get(ean));
        assertTrue(cache.contains(ean));
        assertNull(cache.get(new Barcode("4006381333931", Symbology.CODE39)));
        assertFalse(cache.contains(new Barcode("X1", Symbology.UNKNOWN)));
        cache.clear();
        assertFalse(cache.contains(ean));
    }
}
