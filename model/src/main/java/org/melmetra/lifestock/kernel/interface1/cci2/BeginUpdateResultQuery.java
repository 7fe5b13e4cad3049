/*
 * Query view over BeginUpdateResult: feedId is optional, so it gets forAll and thereExists
 * accessors. The int status is compared as Integer and ordered with SimpleTypeOrder.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface BeginUpdateResultQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.OptionalFeaturePredicate feedId();
    org.w3c.cci2.StringTypePredicate forAllFeedId();
    org.w3c.cci2.StringTypeOrder orderByFeedId();
    org.w3c.cci2.SimpleTypeOrder orderByStatus();
    org.w3c.cci2.ComparableTypePredicate<Integer> status();
    org.w3c.cci2.StringTypePredicate thereExistsFeedId();

}
