/*
 * Lists the product classifications used for worktime, absence and expenses, each bound to a fixed
 * classification path. path() exposes that path, get resolves the classification object through a
 * PersistenceManager, and valueOf maps a loaded classification back to its constant by comparing
 * paths. Anything that matches none of the listed paths is reported as NONE.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.naming.Path;

/**
 * Worktime product classifications,
 * addressed by i.e. WorktimeClassifications.WORKTIME_ANY.path()
 */
public enum WorktimeClassifications {

	WORKTIME_BASE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LXZD1WJ62AXGONBQ5VKRPK1KB"),
	WORKTIME_ANY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LTG48HH17C8OFFP9P2EUEB6LL"),
	WORKTIME("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LXZD1WYYB7D9KNBQ5VKRPK1KB"),
	WORKTIME_NO_OVERTIME("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RM6ROJTJ54HD5NQECRNRRCE9J"),
	ABSENCE_ANY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RR6SYV2GUS7AN6L2YNV4IX66R"),
	ABSENCE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LXZD1X6UFNL60NBQ5VKRPK1KB"),
	ABSENCE_ALL("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/9KKG2CY8HXW4R68O1YAIW4G5D"),
	ABSENCE_EXCLUSIVE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LFN45TF056NLCEY6IK6IW4YIN"),
	EXPENSES("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LXZD1WR26R5D4NBQ5VKRPK1KB"),
	/**
	 * NONE has an empty reference instead of null, so its Path is built by the same constructor as
	 * the others.
	 */
	NONE("");

	private final Path id;

	WorktimeClassifications(String referenceId) {
		this.id = new Path(referenceId);
	}

	public Path path() {
		return this.id;
	}

	public AcoProductClassification get(final PersistenceManager pm) {
		return pm.getObjectById(AcoProductClassification.class, this.id);
	}

	/**
	 * Overloads the enum's built-in valueOf(String) with a lookup by object. The classification
	 * must not be null, because refGetPath is called on it. Constants are tried in declaration
	 * order and the first equal path wins.
	 */
	public static WorktimeClassifications valueOf(AcoProductClassification classification) {
		// loop thru classifications, compare if equals
		for (final WorktimeClassifications values : WorktimeClassifications.values()) {
			if (values.path().equals(classification.refGetPath())) {
				return values;
			}
		}
		return WorktimeClassifications.NONE;
	}
}
