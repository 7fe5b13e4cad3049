package net.welvobex.webapi.cci2;

/**
 * The class Segment of the model package net.welvobex.webapi.
 */
public interface Segment
    extends org.openmdx.base.cci2.Segment {

}
