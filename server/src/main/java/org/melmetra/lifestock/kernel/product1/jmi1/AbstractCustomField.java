package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AbstractCustomField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getEnum();

    java.util.List<org.melmetra.kernel.generic.jmi1.LocalizedField> getLocalizedField();

    <T extends org.melmetra.kernel.generic.jmi1.LocalizedField> java.util.List<T> getLocalizedField(org.melmetra.kernel.generic.cci2.LocalizedFieldQuery query);

    org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldLocalizedEnumResult localizedEnum(org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldLocalizedEnumParams params);

}
