/*
 * Builds the single-member parameter structures for three realm operations, each holding only the
 * Business it applies to.
 */
package net.welvobex.model.realm1.cci;

import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmCreateBusinessGroupsParams;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmGetBusinessObjectGroupsParams;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmGetBusinessUserGroupsParams;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Create parameters for the welvobex realm operations.
 */
public final class RP {

	private RP() {
	}

	public static org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmCreateBusinessGroupsParams createBusinessGroups(Business business) {
		// Structures.create builds the jmi1 parameter type from values keyed by the matching cci2
		// Member constant; here the only member is business.
		return Structures.create(
				WelvobexRealmCreateBusinessGroupsParams.class,
				Datatypes.member(org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmCreateBusinessGroupsParams.Member.business, business));
	}

	public static org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmGetBusinessUserGroupsParams getBusinessUserGroups(Business business) {
		// Same construction for the user-group lookup; the Member key comes from the cci2 type of
		// the same name as the created jmi1 class.
		return Structures.create(
				WelvobexRealmGetBusinessUserGroupsParams.class,
				Datatypes.member(org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmGetBusinessUserGroupsParams.Member.business, business));
	}

	public static org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmGetBusinessObjectGroupsParams getBusinessObjectGroups(Business business) {
		// Object-group variant; as in the other two methods, a mismatch between class and Member
		// key would pair the value with the wrong structure.
		return Structures.create(
				WelvobexRealmGetBusinessObjectGroupsParams.class,
				Datatypes.member(org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmGetBusinessObjectGroupsParams.Member.business, business));
	}

}
