package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Class-level interface for MdcInterface_V1
 * 
 */
public interface MdcInterface_V1Class
    extends javax.jmi.reflect.RefClass {

    /**
     * Creates an instance of class <code>MdcInterface_V1</code>.
     * 
     */
    public MdcInterface_V1 createMdcInterface_V1(
    );

    /**
     * Returns the instance of class <code>MdcInterface_V1</code> with the given object id.
     * 
     */
    public MdcInterface_V1 getMdcInterface_V1(
        java.lang.Object object
    );

}
