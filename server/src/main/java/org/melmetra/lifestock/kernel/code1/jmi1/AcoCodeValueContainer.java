package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The class AcoCodeValueContainer of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueContainer
    extends org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueContainer,
        org.openmdx.base.jmi1.BasicObject {

    void addEntry(java.lang.String string, org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry acoCodeValueEntry);

    org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry getEntry(java.lang.String string);

    <T extends org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry> java.util.List<T> getEntry(org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueEntryQuery query);

    boolean isApplicationTexts();

}
