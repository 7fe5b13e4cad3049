/*
 * Collects the dispo resources of every employee who booked worktime on a delivery advice.
 * Positions are filtered to worktime products and reduced to distinct employees. Each employee is
 * then expanded into the resources that are not disabled and are linked to that contact.
 */
package net.welvobex.model.contract1.cci;

import java.util.List;

import javax.jdo.JDOHelper;

import net.welvobex.model.cci.NoArg;
import net.welvobex.model.cci.Segments;
import net.welvobex.model.product1.cci.PP;
import net.welvobex.model.product1.cci.WorktimeClassifications;

import org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceQuery;
import org.melmetra.lifestock.kernel.contract1.jmi1.DeliveryAdvice;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResource;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;

public final class WorktimeHelper {

  public static List<DispoResource> resourcesOfReport(final DeliveryAdvice da) {
    final var pm = JDOHelper.getPersistenceManager(da);

    // Keeps only positions whose product is classified under any worktime classification. A
    // position whose product is not an AcoAbstractProduct makes the cast throw.
    return da.getPosition().stream()
        .filter(
            p ->
                ((AcoAbstractProduct) p.getProduct())
                    .isClassifiedAs(
                        PP.isClassifiedAs(
                            WorktimeClassifications.WORKTIME_ANY.get(pm)
                        ))
                    .isClassified())
        .map(p -> p.getEmployee(NoArg.inst()).getEmp())
        .distinct()
        .flatMap(
            emp -> {
              // One query runs per distinct employee, and every matching resource of that employee
              // is added. No distinct step follows the flatMap, so a resource linked to two
              // employees is listed once per employee.
              final var q = (DispoResourceQuery) pm.newQuery(DispoResource.class);
              q.forAllDisabled().isFalse();
              q.thereExistsContact().equalTo(emp);
              return Segments.welvobex(pm).contracts().getDispoResource(q).stream();
            })
        .toList();
  }
}
