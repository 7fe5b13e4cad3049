package ch.torsatec.mdc.reporting.belritra;

import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;

import java.util.Objects;

/**
 * A barcode read by the camera, as handed to BelritraDriver. Equal data and symbology make equal
 * results, so a set holds each barcode once.
 */
public class ScanResult {
    public final Symbology symbology;
    public final String data;

    public ScanResult(Barcode barcode) {
        this.symbology = barcode.getSymbology();
        this.data = barcode.getData();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScanResult)) {
            return false;
        }
        ScanResult other = (ScanResult) o;
        return symbology == other.symbology && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbology, data);
    }
}
