/*
 * Names four contract types by fixed XRI identities, plus UNKNOWN. It can load a type through a
 * persistence manager or map a path back to its constant.
 */
package net.welvobex.model.contract1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractType;
import org.openmdx.base.naming.Path;

/**
 * Granovit contract types, referenced by fixed identities.
 */
public enum GranovitContractTypes {
    LEASING_ORDER("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/contractType/LWOTSODA52EATK3MEZLM2X8EF"),
    RENTAL_ORDER("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/contractType/3M3YT6RJVJYSJLU3UGV370IOA"),
    SERVICE_ORDER("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/contractType/LWOTSOL69IM79K3MEZLM2X8EF"),
    MACHINE_RENTAL_INVOICE("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/contractType/3M3YT6JNR3QW3LU3UGV370IOA"),
    /**
     * Returned by fromId when no other identity matches.
     */
    UNKNOWN("");

    private final Path id;

    GranovitContractTypes(final String idXri) {
        this.id = new Path(idXri);
    }

    public Path path() {
        return this.id;
    }

    /**
     * Loads the type by its stored identity through the given manager.
     */
    public AcoContractType get(final PersistenceManager pm) {
        return pm.getObjectById(AcoContractType.class, this.id);
    }

    /**
     * Compares paths with equals in declaration order. Any unmatched path, null included, yields
     * UNKNOWN rather than an exception.
     */
    public static GranovitContractTypes fromId(final Path id) {
        for (final GranovitContractTypes v : values()) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return UNKNOWN;
    }
}
