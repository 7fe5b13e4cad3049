/*
 * Selects price levels for list views from a string-keyed filter map plus sort keys. prepareQuery
 * reads the filters and either resolves one explicit price level by path or builds an
 * AcoPriceLevelQuery. select and count both go through it, so they filter identically. isCurrent
 * and the "current" filter share one cutoff: midnight today in the JVM default time zone.
 */
package net.welvobex.model.product1.cci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.PriceLevelKind;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.product1.jmi1.Segment;
import org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevelQuery;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.w3c.cci2.SimpleTypeOrder;

public final class PricelistReadSelection {

    private PricelistReadSelection() {
    }

    /**
     * A null validTo counts as open-ended. A validTo at any time today still counts as current,
     * because it is compared with today's midnight, not with now.
     */
    public static boolean isCurrent(AcoPriceLevel formulaBase) {
        Date validTo = formulaBase.getValidTo();

        if (validTo == null) {
            return true;
        }

        // valid today
        return !validTo.before(startOfToday());
    }

    private static Date startOfToday() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    /**
     * Accepts either one value or a collection, so a filter may hold "3" or [1, 2].
     */
    private static List<Short> coerceKinds(Object value) {
        List<Short> kinds = new ArrayList<>();

        if (value instanceof Collection<?> collection) {
            for (Object element : collection) {
                kinds.add(coerceKind(element));
            }
        } else {
            kinds.add(coerceKind(value));
        }

        return kinds;
    }

    /**
     * Strings go through Short.parseShort, which throws NumberFormatException on non-numeric text.
     * Other Numbers are narrowed, so 70000 wraps to 4464. Null and other types end in the
     * exception.
     */
    private static short coerceKind(Object value) {
        if (value instanceof String string) {
            return Short.parseShort(string);
        }

        if (value instanceof Number number) {
            return number.shortValue();
        }

        throw new IllegalArgumentException("Unsupported price level kind filter value: " + value);
    }

    /**
     * A priceLevel filter short-circuits everything else: the other filters and the ordering are
     * ignored, and a one-element list is returned.
     */
    public static List<AcoPriceLevel> select(Map<String, Object> filters, final List<String> orderBy, final Segment segment)
        throws ServiceException {
        PreparedQuery preparedQuery = prepareQuery(filters, orderBy, segment);

        if (preparedQuery.explicit() != null) {
            return Arrays.asList(preparedQuery.explicit());
        }

        return segment.getPriceLevel(preparedQuery.query());
    }

    public static long count(Map<String, Object> filters, final Segment segment) throws ServiceException {
        PreparedQuery preparedQuery = prepareQuery(filters, Collections.emptyList(), segment);

        if (preparedQuery.explicit() != null) {
            // The explicit level is accessed once before exactly one match is reported; the other
            // filters are never checked against it.
            preparedQuery.explicit().getName();
            return 1L;
        }

        // The clause is attached to the same query object that is then executed, and the count is
        // the size of the returned list.
        PersistenceHelper.newQueryExtension(preparedQuery.query()).setClause("/*!COUNT*/(1=1)");
        return segment.getPriceLevel(preparedQuery.query()).size();
    }

    private static PreparedQuery prepareQuery(Map<String, Object> filters, final List<String> orderBy, final Segment segment)
            throws ServiceException {
        PersistenceManager pm = JDOHelper.getPersistenceManager(segment);

        // An unset "current" defaults to true and an unset "globalPricelists" to false. Values
        // that are present must be Boolean, or the cast throws.
        boolean current = filters.get("current") != null ? (Boolean) filters.get("current") : true;
        boolean global = filters.get("globalPricelists") != null ? (Boolean) filters.get("globalPricelists") : false;

        // The customer filter holds an object id string; it is resolved even when a priceLevel
        // filter is also given.
        Account customer = (filters.get("customer") != null) ? pm.getObjectById(Account.class, (String) filters.get("customer")) : null;
        Path priceLevelPath = filters.get("priceLevel") != null ? new Path((String) filters.get("priceLevel")) : null;
        if (priceLevelPath != null) {
            return new PreparedQuery(pm.getObjectById(AcoPriceLevel.class, priceLevelPath), null);
        }

        AcoPriceLevelQuery query = (AcoPriceLevelQuery) pm.newQuery(AcoPriceLevel.class);
        query.forAllDisabled().isFalse();

        if (current) {
            query.forAllValidTo().greaterThanOrEqualTo(startOfToday());
        }

        if (customer != null) {
            query.thereExistsAssignedAccount().thereExistsAccount().equalTo(customer);
        }

        if (!global) {
            // Unless global price lists are requested, kind 0 and GLOBAL are excluded. excludeKind
            // and kind then narrow the result further.
            query.kind().notAnElementOf(java.util.Arrays.asList(0, PriceLevelKind.GLOBAL.code()));
        }

        if (filters.get("excludeKind") != null) {
            query.kind().notAnElementOf(coerceKinds(filters.get("excludeKind")));
        }

        if (filters.get("kind") != null) {
            query.kind().elementOf(coerceKinds(filters.get("kind")));
        }

        // Anything after "$" is ignored, and a leading "-" means descending. Example: "-validTo$x"
        // sorts by validTo descending. Unknown names are skipped silently.
        for (String order : orderBy) {
            String type = order.split("\\$")[0];
            boolean ascending = true;

            if (type.startsWith("-")) {
                ascending = false;
                type = type.substring(1);
            }

            SimpleTypeOrder orderClause = switch (type) {
                case "name" -> query.orderByName();
                case "priceCurrency" -> query.orderByPriceCurrency();
                case "kind" -> query.orderByKind();
                case "validFrom" -> query.orderByValidFrom();
                case "validTo" -> query.orderByValidTo();
                default -> null;
            };

            if (orderClause != null) {
                if (ascending) {
                    orderClause.ascending();
                } else {
                    orderClause.descending();
                }
            }
        }

        return new PreparedQuery(null, query);
    }

    /**
     * Exactly one component is set: explicit for a lookup by path, query otherwise.
     */
    private record PreparedQuery(AcoPriceLevel explicit, AcoPriceLevelQuery query) {
    }
}
