// Stand-in for org.melmetra.kernel.generic.jmi1.LocalizedFieldContainer of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface LocalizedFieldContainer
    extends org.melmetra.kernel.generic.cci2.LocalizedFieldContainer,
        org.openmdx.base.jmi1.BasicObject {

    <T extends org.melmetra.kernel.generic.jmi1.LocalizedField> java.util.List<T> getLocalizedField(org.melmetra.kernel.generic.cci2.LocalizedFieldQuery query);

}
