/*
 * Query view over AddLocationTraceParams: the list has a multivalued predicate and element-level
 * LocationTraceTQuery accessors, but no ordering.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface AddLocationTraceParamsQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    LocationTraceTQuery forAllLocationTrace();
    org.w3c.cci2.MultivaluedFeaturePredicate locationTrace();
    LocationTraceTQuery thereExistsLocationTrace();

}
