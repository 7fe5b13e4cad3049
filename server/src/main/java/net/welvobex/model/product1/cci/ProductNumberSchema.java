package net.welvobex.model.product1.cci;

import java.util.regex.Pattern;

/**
 * System product number schemas. System schemas
 * do have a fixed short "protocol" like "PRV:" for unregistered product numbers
 * and an optional pattern for validating the number.
 */
public enum ProductNumberSchema {
    /**
     * Each pattern repeats its own prefix, so it has to be matched against the whole number,
     * schema included, not only the part after it.
     */
    PRIVATE("PRV:", null),
    GLOBAL("SYS:", null),
    SINGLE_AMINAL("ANI:", null),
    SHEEP("SHEEP:", "SHEEP:(\\w+) (\\d{4})\\.(\\d{4})"),
    TVD("TVD:", "TVD:([A-Z]+) (\\d{3})\\.(\\d{4})\\.(\\d{4})\\.(\\d{1})"),
    LOT("LOT:", null),
    SUISAG("CH-HBSW:", "CH-HBSW:(\\d{4})-([A-Z0-9]{1,3})(\\.\\d)?"),
    TOPIGS("KB-QPASW:", "KB-QPASW:(\\d{4})-([A-Z0-9]{1,3})(\\.\\d)?"),
    LITTER("LIT:", "LIT:(\\d{4})-([A-Z0-9]{1,3})-(\\d{2})"),
    FEED("FED:", null),
    GOAT("GOAT:", "GOAT:(\\w+) (\\d{3})\\.(\\d{4})"),
    MEDICINE("MED:", null);

    private final String schema;
    private final Pattern pattern;

    // private constructor
    ProductNumberSchema (String schema, String pattern) {
        this.schema = schema;
        // Compiled once when the enum loads. A null pattern means no validation, and pattern()
        // then returns null.
        this.pattern = pattern != null ? Pattern.compile(pattern) : null;
    }

    public String schema() {
        return schema;
    }

    public Pattern pattern() {
        return pattern;
    }
}
