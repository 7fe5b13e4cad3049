// Stand-in for org.melmetra.kernel.generic.jmi1.DescriptionContainer of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface DescriptionContainer
    extends org.melmetra.kernel.generic.cci2.DescriptionContainer,
        org.openmdx.base.jmi1.BasicObject {

    <T extends org.melmetra.kernel.generic.jmi1.Description> java.util.List<T> getAdditionalDescription(org.melmetra.kernel.generic.cci2.DescriptionQuery query);

}
