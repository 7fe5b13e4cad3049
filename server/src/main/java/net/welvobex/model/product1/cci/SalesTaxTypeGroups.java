/*
 * Maps a fixed set of sales tax type groups to their object paths, building each Path once when
 * the enum loads. get loads the group through the given PersistenceManager by that path, and
 * fromId turns a path back into its constant, with any path outside the set reported as OTHER.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.AcoSalesTaxTypeGroup;
import org.openmdx.base.naming.Path;

/**
 * salesTaxTypeGroup objects of provider TORSATEC, segment Lifestock.
 */
public enum SalesTaxTypeGroups {

    EXPORT("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJHC3Z4ELJPSAGXX548U9W"),
    CH_FREE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJHI12GKIVPSAGXX548U9W"),
    CH_STANDARD("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJFF1W6HGNPSAGXX548U9W"),
    CH_SONDER("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJG4PAN753PSAGXX548U9W"),
    CH_REDUCED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJGEKG7H0NPSAGXX548U9W"),
    CH_NONE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/salesTaxTypeGroup/RKFGJGOFLRQW7PSAGXX548U9W"),
    OTHER(null);

    /**
     * Null only for OTHER; every other constant holds the Path parsed from its xri.
     */
    private final Path id;
    
    /**
     * @param referenceId xri of the group, or null for OTHER
     */
    SalesTaxTypeGroups(String referenceId) {
        this.id = referenceId != null ? new Path(referenceId) : null;
    }

    public Path path() {
        return id;
    }

    public AcoSalesTaxTypeGroup get(PersistenceManager pm) {
        return pm.getObjectById(AcoSalesTaxTypeGroup.class, this.id);
    }

    /**
     * The given id must not be null, because equals is called on it. OTHER's null id never
     * matches, so OTHER comes back only as the fallback when no listed path is equal.
     */
    public static SalesTaxTypeGroups fromId(Path id) {
        for (SalesTaxTypeGroups taxTypeGroup : SalesTaxTypeGroups.values()) { // search pre-defined tax type groups in internal list
            if (id.equals(taxTypeGroup.id)) {
                return taxTypeGroup;
            }
        }
        return OTHER;
    }

}
