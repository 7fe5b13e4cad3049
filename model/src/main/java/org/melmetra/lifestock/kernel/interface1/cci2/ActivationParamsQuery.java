/*
 * Query view over ActivationParams: both fields get a plain string predicate and a string
 * ordering, with no optional-feature accessors.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface ActivationParamsQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.StringTypePredicate activationKey();
    org.w3c.cci2.StringTypeOrder orderByActivationKey();
    org.w3c.cci2.StringTypeOrder orderByUserIdToken();
    org.w3c.cci2.StringTypePredicate userIdToken();

}
