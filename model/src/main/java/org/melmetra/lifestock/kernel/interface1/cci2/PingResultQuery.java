/*
 * Filters and sorts ping results by their int status, using a direct Integer comparison that has
 * no presence test.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * PingResultQuery<br>
 */
public interface PingResultQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public org.w3c.cci2.SimpleTypeOrder orderByStatus(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> status(
    );

}
