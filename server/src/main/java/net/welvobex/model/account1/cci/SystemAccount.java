/*
 * Enum of fixed system accounts, each holding the openMDX Path built once from its XRI string;
 * path() returns that stored Path.
 */
package net.welvobex.model.account1.cci;

import org.openmdx.base.naming.Path;

public enum SystemAccount {
    TORSATEC("xri://@openmdx*org.melmetra.kernel.account1/provider/TORSATEC/segment/Lifestock/account/marthaSw");

    private final Path id;

    SystemAccount(final String idPath){
        this.id = new Path(idPath);
    }

    public Path path(){
        return this.id;
    }
}
