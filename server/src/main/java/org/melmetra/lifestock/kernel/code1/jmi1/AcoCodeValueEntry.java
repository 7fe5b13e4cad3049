package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The class AcoCodeValueEntry of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueEntry
    extends org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueEntry,
        org.openmdx.base.jmi1.BasicObject {

    java.util.List<String> getLongText();

    java.util.List<String> getShortText();

    void setLongText(java.util.List<java.lang.String> list);

    void setShortText(java.util.List<java.lang.String> list);

}
