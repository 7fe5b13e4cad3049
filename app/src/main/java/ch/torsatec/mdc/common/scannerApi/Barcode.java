package ch.torsatec.mdc.common.scannerApi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * Holds barcode information.
 */
public class Barcode implements Parcelable {

    /**
     * The barcode's symbology
     */
    public final Symbology symbology;

    /**
     * The barcode's data contents
     */
    public final String data;

    /**
     * Creates a {@link Barcode} object.
     *
     * @param data The barcode's contents
     * @param symb The barcode's symbology
     */
    public Barcode(final String data, final Symbology symb) {
        // Filter for printable characters.
        this.data = data == null ? null : cleanCodePattern.matcher(data).replaceAll("");
        this.symbology = symb;
    }

    /**
     * Returns the barcode's symbology
     *
     * @return the symbology
     */
    public Symbology getSymbology() {
        return symbology;
    }

    /**
     * Returns the barcode's data contents
     *
     * @return the data contents
     */
    public String getData() {
        return data;
    }

    /**
     * This is static, so it is compiled once and already exists when the first constructor call
     * uses it.
     */
    private static final Pattern cleanCodePattern = Pattern.compile("[^\\p{Print}\\p{Space}]");

    /**
     * This must read fields in the order writeToParcel writes them: the string first, then the
     * symbology ordinal.
     */
    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        public Barcode createFromParcel(Parcel in) {
            String d = in.readString();
            int s = in.readInt();
            // The symbology is sent as its ordinal, not its numeric code. Both sides must share
            // the same Symbology constant order, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            Symbology y = Symbology.values()[s];
            return new Barcode(d, y);
        }

        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data);
        // symbology is dereferenced here, so a Barcode with a null symbology cannot be parcelled.
        out.writeInt(symbology.ordinal());
    }
}
