package net.welvobex.webapi.jmi1;

/**
 * The class Segment of the model package net.welvobex.webapi.
 */
public interface Segment
    extends net.welvobex.webapi.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

}
