package org.melmetra.lifestock.kernel.account1.jmi1;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface Segment
    extends org.melmetra.lifestock.kernel.account1.cci2.Segment,
        org.openmdx.base.jmi1.Segment,
        org.melmetra.kernel.account1.jmi1.Segment {

    <T extends org.melmetra.lifestock.kernel.account1.jmi1.Business> java.util.List<T> getAccount(org.melmetra.lifestock.kernel.account1.cci2.BusinessQuery query);

}
