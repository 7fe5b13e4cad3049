/*
 * Finds the sales orders that count as service contracts for given modules, and maps an order back
 * to its module. serviceContracts resolves each module's product and selects orders that have a
 * position for one of those products. It excludes cancelled orders, requires membership in the
 * service contract group read from WelvobexConfig, and streams the result. moduleOf works in the
 * opposite direction, from an order's position products to a module.
 */
package net.welvobex.model.admin1.cci;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import net.welvobex.base.codes.WelvobexModule;
import net.welvobex.base.codes.ContractState;
import net.welvobex.model.cci.Segments;

import org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrderPositionQuery;
import org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrderQuery;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrder;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrderPosition;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;
import org.openmdx.base.jmi1.BasicObject;
import org.openmdx.base.persistence.cci.PersistenceHelper;

public final class WelvobexModuleHelper {

    private WelvobexModuleHelper() {

    }

    public static Stream<AcoSalesOrder> serviceContracts(PersistenceManager pm, WelvobexModule ... modules) {
        // A set, so passing the same module twice adds its product only once.
        final Set<AcoProduct> products = new HashSet<>();
        for (WelvobexModule module : modules) {
            products.add(pm.getObjectById(AcoProduct.class, module.productId()));
        }

        AcoSalesOrderPositionQuery positionQuery = (AcoSalesOrderPositionQuery) pm.newQuery(AcoSalesOrderPosition.class);
        positionQuery.thereExistsProduct().elementOf(products);

        AcoSalesOrderQuery query = (AcoSalesOrderQuery) pm.newQuery(AcoSalesOrder.class);
        // The position query becomes a subquery, so an order matches when at least one of its
        // positions references one of the collected products.
        query.thereExistsPosition().elementOf(PersistenceHelper.asSubquery(positionQuery));
        query.contractState().notEqualTo(ContractState.CANCELLED.code());
        query.thereExistsGroupAssignment().thereExistsContractGroup().equalTo(WelvobexConfig.get(pm).getServiceContractGroup());

        ((Query) query).getFetchPlan().setFetchSize(1000);

        return Segments.welvobex(pm).contracts().getSalesOrder(query).stream();
    }

    /**
     * Returns a module that some position's product maps to. get throws NoSuchElementException
     * when no position maps to any module.
     */
    public static WelvobexModule moduleOf(AcoSalesOrder acoSalesOrder) {
        return acoSalesOrder.getPosition().stream()
                .map(p -> ((BasicObject) p.getProduct()).refGetPath())
                .<WelvobexModule> mapMulti((productId, consumer) -> WelvobexModule.fromProductId(productId).forEach(consumer))
                .findAny().get();
    }
}
