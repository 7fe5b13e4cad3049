/*
 * Builds conditions and sort order over product filters. The id and the name are matched directly.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * ProductFilterTQuery<br>
 */
public interface ProductFilterTQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public org.w3c.cci2.StringTypePredicate forAllPartnerId(
    );

    public org.w3c.cci2.StringTypePredicate id(
    );

    public org.w3c.cci2.StringTypePredicate name(
    );

    public org.w3c.cci2.StringTypeOrder orderById(
    );

    public org.w3c.cci2.StringTypeOrder orderByName(
    );

    public org.w3c.cci2.StringTypeOrder orderByPartnerId(
    );

    /**
     * The partner id is the only optional feature here, which is why it alone has forAll and
     * thereExists variants.
     */
    public org.w3c.cci2.OptionalFeaturePredicate partnerId(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsPartnerId(
    );

}
