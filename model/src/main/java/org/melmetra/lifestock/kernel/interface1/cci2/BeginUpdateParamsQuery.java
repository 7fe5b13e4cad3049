/*
 * Query view over BeginUpdateParams that compares and orders the short topic.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface BeginUpdateParamsQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.SimpleTypeOrder orderByTopic();
    org.w3c.cci2.ComparableTypePredicate<Short> topic();

}
