/*
 * Extends the base segment query with conditions on contained external interfaces.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * SegmentQuery<br>
 */
public interface SegmentQuery
    extends org.openmdx.base.cci2.SegmentQuery
{

    public org.w3c.cci2.MultivaluedFeaturePredicate externalInterface(
    );

    /**
     * forAll and thereExists return nested ExternalInterfaceQuery objects.
     */
    public org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterfaceQuery forAllExternalInterface(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterfaceQuery thereExistsExternalInterface(
    );

}
