package org.melmetra.lifestock.kernel.account1.jmi1;

/**
 * The class Business of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface Business
    extends org.melmetra.lifestock.kernel.account1.cci2.Business,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.account1.jmi1.Account {

    void addPropertySet(java.lang.String string, org.melmetra.kernel.generic.jmi1.PropertySet propertySet);

    org.melmetra.lifestock.kernel.account1.jmi1.BusinessBusinessClassificationResult businessClassification(org.melmetra.lifestock.kernel.base.jmi1.NoArg params);

    java.lang.String getAliasName();

    java.lang.String getName();

    short getPreferredWrittenLanguage();

    org.melmetra.kernel.generic.jmi1.PropertySet getPropertySet(String name);

    <T extends org.melmetra.kernel.generic.jmi1.PropertySet> java.util.List<T> getPropertySet(org.melmetra.kernel.generic.cci2.PropertySetQuery query);

    org.melmetra.lifestock.kernel.account1.jmi1.BusinessInternalNumberResult internalNumber();

    void setDeleteCandidate(java.lang.Boolean value);

}
