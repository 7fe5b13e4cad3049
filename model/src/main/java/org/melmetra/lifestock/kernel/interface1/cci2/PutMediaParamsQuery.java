/*
 * Filters by contract id string and by the media's own features through a nested MediaTQuery; only
 * the contract id can be sorted.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * PutMediaParamsQuery<br>
 */
public interface PutMediaParamsQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public org.w3c.cci2.StringTypePredicate contractId(
    );

    public MediaTQuery media(
    );

    public org.w3c.cci2.StringTypeOrder orderByContractId(
    );

}
