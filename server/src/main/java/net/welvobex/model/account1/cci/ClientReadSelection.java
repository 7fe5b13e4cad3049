/*
 * Builds openMDX account queries on an account segment from a loose parameter map, and either
 * returns the matching accounts sorted by full name or only their count. Both public entry points
 * share createQuery, which first asks the current user's info whether the request is
 * administrative. Non-admin requests are limited to enabled accounts that are members of groups
 * owned by the user's business, optionally narrowed to one requested group, one account subtype,
 * an address flag, account states and a name. Admin requests cover Business and Contact accounts
 * whose extString0 is null, filtered only by name and state.
 */
package net.welvobex.model.account1.cci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.application.search.CustomerSearchFilters;
import net.welvobex.base.codes.MemberRole;
import net.welvobex.model.admin1.cci.WelvobexConfig;
import net.welvobex.model.cci.NoArg;
import net.welvobex.model.cci.Segments;
import net.welvobex.utils.QueryBuilderUtil;

import org.melmetra.kernel.account1.cci2.AccountQuery;
import org.melmetra.kernel.account1.cci2.GroupQuery;
import org.melmetra.kernel.account1.cci2.MemberQuery;
import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.account1.jmi1.Group;
import org.melmetra.kernel.account1.jmi1.Segment;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Holds only static methods; the private constructor below blocks instantiation.
 */
public final class ClientReadSelection {

	private ClientReadSelection() {
	}

	/**
	 * Select all accounts according to a map of given parameters; for non-admin
	 * users the result is restricted to the members of the user's groups
	 * 
	 * @param params
	 * @param accountSegment
	 * @return account-list
	 * @throws ServiceException
	 */
	public static List<Account> select(Map<String, Object> params, Segment accountSegment)
			throws ServiceException {
        // Passing true makes createQuery append an ascending full-name ordering after all filters.
        final AccountQuery accountQuery = createQuery(params,accountSegment,true);
		return accountSegment.getAccount(accountQuery);
	}
	
	/**
	 * Builds the same filtered query as select but passes false so no ordering is added, then
	 * marks it count-only through a query extension clause before taking the size of the result.
	 */
	public static long count(Map<String, Object> params, Segment accountSegment)
			throws ServiceException{
        AccountQuery accountQuery = createQuery(params,accountSegment,false);
        // count-only query
        PersistenceHelper.newQueryExtension(accountQuery).setClause("/*!COUNT*/(1=1)");
        return accountSegment.getAccount(accountQuery).size();
	}

	/**
	 * Shared query builder for select and count. It reads the keys object_instanceof,
	 * contactGroup, hasAddress, accountState and fullName, and an absent or null key adds no
	 * filter. Values must already have the types they are cast to below, or a ClassCastException
	 * escapes.
	 */
	private static AccountQuery createQuery(Map<String, Object> params, Segment accountSegment,
			boolean orderByFullName) throws ServiceException {
        final AccountQuery accountQuery;
        final PersistenceManager pm = JDOHelper.getPersistenceManager(accountSegment);
        // This flag alone decides which of the two filter sets is applied.
        final boolean isAdminRequest = Segments.welvobex(pm).admin().userInfo(NoArg.inst()).isAdmin();


        if(!isAdminRequest) {
            // Only the non-admin branch honours object_instanceof. It must be a list of exactly
            // one qualified type name: a single Contact name yields a Contact-only query, while an
            // empty list or two entries throw.
            final List<?> objectInstanceof = (List<?>) params.get("object_instanceof");
            if (objectInstanceof != null) {
                if (objectInstanceof.size() != 1) {
                    throw new ServiceException("MelmeTraDomain", 1000039, "exactly 1 instanceof supported");
                }
                if ("org:melmetra:lifestock:kernel:account1:Business".equals(objectInstanceof.get(0))) {
                    accountQuery = (AccountQuery) pm.newQuery(Business.class);
                } else if ("org:melmetra:kernel:account1:Contact".equals(objectInstanceof.get(0))) {
                    accountQuery = (AccountQuery) pm.newQuery(Contact.class);
                } else {
                    throw new ServiceException("MelmeTraDomain", 1000039, "instanceof class unknown");
                }
            } else {
                // Without a type restriction the query covers the Account base type.
                accountQuery = (AccountQuery) pm.newQuery(Account.class);
            }
            //get the business of the current user
            final Business userBusiness = Segments.welvobex(pm).admin().userInfo(NoArg.inst()).getBusiness();

            List<Group> groupList;
            // Candidate groups are filtered by a single member whose account is the user's business
            // and whose role is the group-owner member role.
            GroupQuery groupQuery = (GroupQuery) pm.newQuery(Group.class);
            final MemberQuery ownerMemberQuery = groupQuery.thereExistsMember();
            ownerMemberQuery.thereExistsAccount().equalTo(userBusiness);
            ownerMemberQuery.thereExistsMemberRole().equalTo(MemberRole.GROUP_OWNER.code());
            // A requested group is accepted only if its path equals the path of one of the groups
            // owned by the user's business; any other group id ends in the "not accessible"
            // exception.
            if (params.get("contactGroup") != null) {
                final Group requestedGroup = pm.getObjectById(Group.class, (String) params.get("contactGroup"));
                // Runs the owner-filtered group query once to get the candidate list.
                final List<Group> ownedGroups = accountSegment.getAccount(groupQuery);
                boolean isOwnedGroup = false;
                for (Group ownedGroup : ownedGroups) {
                    // Compares by path, so it does not matter whether the looked-up group and the
                    // query result are the same object; the loop stops at the first match.
                    if (ownedGroup.refGetPath().equals(requestedGroup.refGetPath())) {
                        isOwnedGroup = true;
                        break;
                    }
                }
                if (!isOwnedGroup) {
                    throw new ServiceException("MelmeTraDomain", 1000039, "contactGroup not accessible");
                }
                // The requested group becomes the only membership target; the livestockUser name
                // exclusion is not applied on this path.
                groupList = Arrays.asList(requestedGroup);
            } else {
                // Without a requested group, every owned group except those named livestockUser
                // supplies members.
                groupQuery.name().notAnElementOf(Arrays.asList(GroupAlias.LIVESTOCK_USER.alias));
                groupList = accountSegment.getAccount(groupQuery);
            }
            // Group paths are copied into an array of the same length, so three owned groups give
            // three paths. These become one membership clause on the account query.
            Path[] accountGroupIds = new Path[groupList.size()];
            for (int i = 0; i < groupList.size(); i++) {
                accountGroupIds[i] = groupList.get(i).refGetPath();
            }
            QueryBuilderUtil.addGroupMembershipClause(accountQuery, accountGroupIds);
            // Only an explicit Boolean.TRUE adds the userBoolean0 condition; false, null or the
            // string "true" leave it out.
            if (Boolean.TRUE.equals(params.get("hasAddress"))) {
                accountQuery.thereExistsUserBoolean0().isTrue();
            }

            //filter by enabled accounts
            accountQuery.forAllDisabled().isFalse();

            if (params.get("accountState") != null) {
                // accountState may be a single String, a single Long or a collection of them, and
                // coerceStates turns it into shorts for the elementOf filter.
                final List<Short> categoryFilters = coerceStates(params.get("accountState"));
                accountQuery.accountState().elementOf(categoryFilters);
            }

            if (params.get("fullName") != null) {
                final String nameParam = (String) params.get("fullName");
                CustomerSearchFilters.applyNameTokenFilter(accountQuery, WelvobexConfig.get(pm), nameParam);
            }
        }
        else {
            // Admin queries start from Account but are narrowed by setClasses to Business and
            // Contact. No group, address or enabled filter is added, and object_instanceof and
            // contactGroup are not read.
            accountQuery = (AccountQuery) pm.newQuery(Account.class);
            PersistenceHelper.setClasses(accountQuery, Business.class,Contact.class);
            accountQuery.extString0().isNull();

            if (params.get("fullName") != null) {
                final String nameParam = (String) params.get("fullName");
                CustomerSearchFilters.applyNameTokenFilter(accountQuery, WelvobexConfig.get(pm), nameParam);
            }

            if (params.get("accountState") != null) {
                final List<Short> categoryFilters = coerceStates(params.get("accountState"));
                accountQuery.accountState().elementOf(categoryFilters);
            }
        }

        // Ordering is added last, after every filter in either branch.
        if(orderByFullName) {
            accountQuery.orderByFullName().ascending();
        }
        return accountQuery;
	}

    /**
     * Normalises accountState into a list of shorts. A String is parsed, a Long is narrowed, and
     * anything else is cast to a Collection whose elements must each be a String or a Long. "5"
     * and 5L both give 5, while a Long of 70000 narrows to 4464. A string out of short range such
     * as "40000" throws NumberFormatException, and an Integer, alone or as an element, throws
     * ClassCastException.
     */
    private static List<Short> coerceStates(final Object accountState ) {
        final List<Short> categoryFilters = new ArrayList<>() ;
        if(accountState instanceof  String) {
            categoryFilters.add(Short.parseShort((String) accountState));
        } else if (accountState instanceof Long) {
            categoryFilters.add(((Long) accountState).shortValue());
        } else {
            for (Object categoryFilter : (Collection<?>) accountState) {
                if(categoryFilter instanceof String){
                    categoryFilters.add(Short.parseShort((String) categoryFilter));
                } else {
                    categoryFilters.add(((Long)categoryFilter).shortValue());
                }
            }
        }
        return categoryFilters;
    }

    /**
     * Names of groups left out of the default membership filter; alias holds the stored group
     * name.
     */
    private enum GroupAlias {
        LIVESTOCK_USER("livestockUser");
        private final String alias;
        GroupAlias(final String alias){
            this.alias = alias;
        }

    }

}
