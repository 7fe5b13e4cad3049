/*
 * Enumerates the known external interface versions, each tied to a Path built from its string, and
 * answers feature questions for a given version. Every feature check compares ordinals against the
 * first version that has the feature. The checks therefore rely on the declaration order: UNKNOWN
 * first, then oldest to newest. get(Path) maps an incoming interface path back to its constant and
 * falls back to UNKNOWN. Because UNKNOWN is declared first, it returns false from every threshold
 * check except hasNewGenBug. current() names the version the caller should treat as newest.
 */
package net.welvobex.model.interface1.cci;

import org.openmdx.base.naming.Path;

/**
 * Lifestock CCI Model
 * 
 * Interface version enumeration; later constants denote newer versions.
 * 
 */
public enum InterfaceVersion {

    // Unknown Lifestock Model
    UNKNOWN(""),

    // ACO Model 1.2
    V1_2("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_2"),

    // ACO Model 1.3
    V1_3("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_3"),

    // ACO Model 1.4
    V1_4("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_4"),

    // ACO Model 1.5
    V1_5("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_5"),

    // ACO Model 1.6
    V1_6("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_6"),

    // ACO Model 1.7
    V1_7("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_7"),

    // ACO Model 1.8
    V1_8("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_8"),

    // ACO Model 1.9
    V1_9("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_9"),

    // ACO Model 1.10
    V1_10("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_10"),

    // ACO Model 1.11
    V1_11("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_11"),

    // ACO Model 1.12
    V1_12("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_12"),

    // ACO Model 1.13
    V1_13("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_13"),

    // ACO Model 1.14
    V1_14("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_14"),

    // ACO Model 1.15
    V1_15("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_15"),

    // ACO Model 1.16
    V1_16("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_16"),

    // ACO Model 1.17
    V1_17("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_17"),

    // ACO Model 1.18
    V1_18("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_18"),

    // ACO Model 1.19
    V1_19("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_19"),

    // ACO Model 1.20
    V1_20("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_20"),

    // ACO Model 1.21
    V1_21("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_21"),

    // ACO Model 1.22
    V1_22("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_22"),

    // ACO Model 1.23
    V1_23("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_23"),

    // ACO Model 1.24
    V1_24("xri://@openmdx*org.melmetra.lifestock.kernel.interface1/provider/TORSATEC/segment/Lifestock/externalInterface/MDC_V1_24");

    /**
     * Final and set only in the constructor, so getPath hands back the same instance on every
     * call, and get(Path) compares it with equals.
     */
    private final Path ifPath;

    private InterfaceVersion(String ifPath) {
        this.ifPath = new Path(ifPath);
    }

    public Path getPath() {
        return ifPath;
    }

    /**
     * Pattern for the checks below: true from the named version on. V1_3.compareTo(V1_4) is -1, so
     * false; V1_4 gives 0 and V1_9 gives 5, both true.
     */
    public boolean supportsAnimals() {
        return compareTo(V1_4) >= 0;
    }

    /**
     * Shares the V1_5 threshold with supportsNonDeliminatedProductSelection, so the two always
     * agree for any version.
     */
    public boolean supportsNumberSpec() {
        return compareTo(V1_5) >= 0;
    }

    public boolean supportsNonDeliminatedProductSelection() {
        return compareTo(V1_5) >= 0;
    }

    public boolean supportsPositionCreationCode() {
        return compareTo(V1_6) >= 0;
    }

    /**
     * Three checks start at V1_7, so a version reports all three or none of them.
     */
    public boolean supportsProductCoordinates() {
        return compareTo(V1_7) >= 0;
    }

    public boolean supportsAccountMedia() {
        return compareTo(V1_7) >= 0;
    }

    public boolean supportsProductDetails() {
        return compareTo(V1_7) >= 0;
    }

    /**
     * Same V1_8 threshold as supportsMultipleResourcesOnDispo.
     */
    public boolean supportsAddressComment() {
        return compareTo(V1_8) >= 0;
    }

    public boolean supportsMultipleResourcesOnDispo() {
        return compareTo(V1_8) >= 0;
    }

    /**
     * Same V1_9 threshold as supportsPartnerSpecificAnimals.
     */
    public boolean supportsOrderProductClassification() {
        return compareTo(V1_9) >= 0;
    }

    public boolean supportsPartnerSpecificAnimals() {
        return compareTo(V1_9) >= 0;
    }

    public boolean supportsContactInConfig() {
        return compareTo(V1_10) >= 0;
    }

    public boolean supportsTransportDispo() {
        return compareTo(V1_11) >= 0;
    }

    /**
     * Same V1_12 threshold as supportsBirthdate.
     */
    public boolean supportsPartnerNavi() {
        return compareTo(V1_12) >= 0;
    }

    public boolean supportsBirthdate() {
        return compareTo(V1_12) >= 0;
    }

    public boolean supportsDynamicFeatures() {
        return compareTo(V1_13) >= 0;
    }

    public boolean supportsNewNumbers() {
        return compareTo(V1_14) >= 0;
    }

    public boolean supportsMediaInfo() {
        return compareTo(V1_15) >= 0;
    }

    /**
     * Same V1_16 threshold as supportsOrderGroupChecksum.
     */
    public boolean supportsLocationTrace() {
        return compareTo(V1_16) >= 0;
    }

    public boolean supportsOrderGroupChecksum() {
        return compareTo(V1_16) >= 0;
    }

    /**
     * Despite lacking the supports prefix, this follows the same at-or-after V1_17 rule, shared
     * with supportsReporttypeUsage.
     */
    public boolean createProductResultsIdOnly() {
        return compareTo(V1_17) >= 0;
    }
    
    public boolean supportsReporttypeUsage() {
        return compareTo(V1_17) >= 0;
    }
    
    /**
     * The only inverted check: true strictly before V1_18, so V1_17 and UNKNOWN give true while
     * V1_18 and later give false.
     */
    public boolean hasNewGenBug() {
        return compareTo(V1_18) < 0;
    }

    public boolean supportsOrderPositionLock() {
        return compareTo(V1_19) >= 0;
    }

    /**
     * Same V1_20 threshold as supportsInsertFromMemoList.
     */
    public boolean supportsTimeLag() {
        return compareTo(V1_20) >= 0;
    }

    public boolean supportsInsertFromMemoList() {
        return compareTo(V1_20) >= 0;
    }
    
    public boolean reporttype_has_reopen_flag() {
        return compareTo(V1_21) >= 0;
    }

    public boolean numberSpecSearchable() {
        return compareTo(V1_22) >=0;
    }
    
    public boolean contactWithMultipleEmployers() {
        return compareTo(V1_23) >= 0;
    }

    /**
     * Newest threshold: only V1_24, the last constant, passes this and supportsLocationGroups.
     */
    public boolean supportsProductsNewerThan() {
        return compareTo(V1_24) >= 0;
    }
    
    public boolean supportsLocationGroups() {
        return compareTo(V1_24) >= 0;
    }

    /**
     * Linear scan in declaration order; the Path equals check decides the match, and the first
     * equal constant wins.
     */
    public static InterfaceVersion get(Path path) {
        for(InterfaceVersion version : InterfaceVersion.values()) {
            if(version.getPath().equals(path)) return version;
        }

        // Any path matching no constant yields UNKNOWN rather than null, so callers always get a
        // usable constant.
        return InterfaceVersion.UNKNOWN;
    }

    /**
     * Fixed to V1_24, which is also the last declared constant; appending a newer version leaves
     * current() at V1_24 unless this line changes.
     */
    public static InterfaceVersion current() {
        return V1_24;
    }
    

}
