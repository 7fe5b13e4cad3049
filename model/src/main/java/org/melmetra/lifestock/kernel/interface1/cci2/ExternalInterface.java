/*
 * Declares only a nested Identity type that extends org.oasisopen.cci2.Identity with an id, its
 * QualifierType and a Segment identity.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface ExternalInterface
{

  public static interface Identity
    extends org.oasisopen.cci2.Identity
  {

    public abstract String getId(
    );

    public abstract org.oasisopen.cci2.QualifierType getIdType(
    );

    public abstract org.openmdx.base.cci2.Segment.Identity getSegment(
    );

  }

}
