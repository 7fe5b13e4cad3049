/*
 * Filters and sorts update results by their int status through a direct Integer comparison.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * UpdateContractResultQuery<br>
 */
public interface UpdateContractResultQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public org.w3c.cci2.SimpleTypeOrder orderByStatus(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> status(
    );

}
