package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Class-level interface for Segment
 * 
 */
public interface SegmentClass
    extends javax.jmi.reflect.RefClass {

    /**
     * Creates an instance of class <code>Segment</code>.
     * 
     */
    public Segment createSegment(
    );

    /**
     * Returns the instance of class <code>Segment</code> with the given object id.
     * 
     */
    public Segment getSegment(
        java.lang.Object object
    );

}
