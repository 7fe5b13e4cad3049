package ch.torsatec.mdc.common.scannerApi;

/**
 * Holds information about the different settings provided by the driver.
 */
public class ScannerSetting {
    /**
     * Internal name of setting.
     */
    public final String name;
    /**
     * Type of setting
     */
    public final Datatype type;
    /**
     * Preference title resource id
     */
    public final int label;


    public ScannerSetting(String name, Datatype type, int label) {
        this.name = name;
        this.type = type;
        this.label = label;
    }

    /**
     * Identity is the name alone, so two settings with the same name but different types or labels
     * are equal. name must be non-null, or hashCode and equals throw.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ScannerSetting)) {
            // For null or a different type, this falls back to reference equality, which yields
            // false.
            return super.equals(o);
        }
        return ((ScannerSetting) o).name.equals(name);
    }

    /**
     * Data type of setting.
     */
    public enum Datatype {
        /**
         * int
         */
        INTEGER,
        /**
         * String
         */
        STRING,
        /**
         * boolean
         */
        BOOLEAN
    }
}
