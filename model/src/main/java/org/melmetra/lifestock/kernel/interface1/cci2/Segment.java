/*
 * Extends the base segment with a container of ExternalInterface objects, whose element type the
 * caller picks.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Segment<br>
 */
public interface Segment
    extends org.openmdx.base.cci2.Segment
{

    public <T extends org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterface> org.melmetra.lifestock.kernel.interface1.cci2.SegmentContainsExternalInterface.ExternalInterface<T> getExternalInterface(
    );

}
