/*
 * Matches and sorts resources by name and resource id, both as directly matched strings without
 * presence tests.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * ResourceTQuery<br>
 */
public interface ResourceTQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public org.w3c.cci2.StringTypePredicate name(
    );

    public org.w3c.cci2.StringTypeOrder orderByName(
    );

    public org.w3c.cci2.StringTypeOrder orderByResourceId(
    );

    public org.w3c.cci2.StringTypePredicate resourceId(
    );

}
