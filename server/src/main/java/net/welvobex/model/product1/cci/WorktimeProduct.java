/*
 * Binds the worktime products (working time, the overtime variants, compensation and holiday) to
 * fixed product paths, with UNKNOWN standing for any product outside that set. fromId maps a path
 * back to its constant, path() exposes the stored path, and get loads the product through a
 * PersistenceManager.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;
import org.openmdx.base.naming.Path;

/**
 * Worktime products.
 */
public enum WorktimeProduct {
	WORKING_TIME("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD21KOWNZ6WNBQ5VKRPK1KB"),
	OVERTIME_25("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD21OMYW354NBQ5VKRPK1KB"),
	OVERTIME_50("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD21SL1473CNBQ5VKRPK1KB"),
	OVERTIME_75("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/3QISPAISOVHEZM5T626O0JBCY"),
	OVERTIME_100("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD21WJ3CB1KNBQ5VKRPK1KB"),
	OVERTIME_Z1("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LD8C5OW4ZRDUZVPAIS6LX59P9"),
	COMPENSATION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/L4BBRRW462SBWV40LQK6QWNL0"),
	HOLIDAY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD243GBUI20NBQ5VKRPK1KB"),
	/**
	 * UNKNOWN has no path, so its id is null rather than a parsed Path.
	 */
	UNKNOWN(null);

	private final Path id;

	// private constructor
	WorktimeProduct(String referenceId) {
		this.id = referenceId != null ? new Path(referenceId) : null;
	}

	public Path path() {
		return this.id;
	}

	/**
	 * Finds the WorktimeProduct with the given product path, or UNKNOWN
	 */
	public static WorktimeProduct fromId(Path id) {
		// Calls equals on the argument, so id must not be null. UNKNOWN's null id compares
		// unequal, so a path that matches no listed product falls through to UNKNOWN.
		for (WorktimeProduct values : WorktimeProduct.values()) {
			if (id.equals(values.id)) {
				return values;
			}
		}
		return WorktimeProduct.UNKNOWN;
	}

	public AcoProduct get(final PersistenceManager pm) {
		return pm.getObjectById(AcoProduct.class, this.id);
	}
}
