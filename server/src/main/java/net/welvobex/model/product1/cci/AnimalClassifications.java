/*
 * Binds each animal-related product classification constant to a fixed Path and loads the matching
 * AcoProductClassification through a caller-supplied PersistenceManager. The paths are parsed once
 * when the enum initialises. path() exposes them for comparisons or queries, while get(pm)
 * resolves one to a persistent object. Each loaded object belongs to the manager that fetched it.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.naming.Path;

/**
 * Animal Classification Enumeration
 * <p/>
 * Paths of the product classifications used for animals.
 */
public enum AnimalClassifications {

    /**
     * All constants use the same provider and segment path and differ only in the last
     * productClassification segment.
     */
    LOT_FATTENING_PIGS_MAIN("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/0SnEAZocEd2q3Rlh5moaGQ"),

    LOT_FATTENING_PIGS_FEES("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/UhN8IG4ZEd6lKjeM6vK1IA"),

    LOT_FATTENING_PIGS_PURCHASE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/0SnEA5ocEd2q3Rlh5moaGQ"),

    LOT_FATTENING_PIGS_SALE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/0SnEB5ocEd2q3Rlh5moaGQ"),

    LOT_FATTENING_PIGS_INVENTORY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/0SnEC5ocEd2q3Rlh5moaGQ"),

    LOT_FATTENING_PIGS_MISCELLANEOUS_COSTS("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/0YGoAJocEd2q3Rlh5moaGQ"),

    FEED_PIG("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/3Z6R559115LNMWDLPID3CG2ZL"),

    EVALUATION_GROUPS("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LFEVL5Q4RT0BJ7TI9EZBEV1HN"),

    INDIVIDUAL_ANIMAL("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/.9AxMJocEd2q3Rlh5moaGQ"),

    SINGLE_PIG("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/360WOD593XIB00ZH21NTKDK29"),

    BREEDING_PIG("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/L2AAAGZXS5SYTKS7FWDENZRWZ"),

    INDIVIDUAL_FATTENING_CATTLE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/.9AxMZocEd2q3Rlh5moaGQ"),

    OTHER_CATTLE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/.9AxM5ocEd2q3Rlh5moaGQ"),

    SHEEP("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/98FWIE5K58ULQM0RAYOBOJA0E"),

    PIG_BREEDS("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/L2AAAHBRYU4THKS7FWDENZRWZ"),

    UNKNOWN_PIG_BREED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RW3NI879OUL0LINN0UCE970G7"),

    PHANTOM_PIG_BREED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RW3NI8J3VIWV9INN0UCE970G7"),

    CATTLE_BREEDS("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/.8qL4JocEd2q3Rlh5moaGQ");

    /**
     * Final and set only in the constructor, so a constant's path never changes after class
     * initialisation.
     */
    private final Path id;

    /**
     * Receives the literal string from the constant declaration and wraps it in a Path once, so
     * later path() and get() calls reuse that object.
     */
    AnimalClassifications(String tid) {
        this.id = new Path(tid);
    }

    /**
     * Returns the shared Path object itself, which callers can compare against the paths of loaded
     * classifications.
     */
    public Path path() {
        return id;
    }

    /**
     * Uses the JDO lookup by class and identity, with the Path as object id and the typed
     * getObjectById overload returning an AcoProductClassification. The result belongs to the
     * supplied manager, so each manager yields its own instance.
     */
    public AcoProductClassification get(PersistenceManager pm) {
        return pm.getObjectById(AcoProductClassification.class, id);
    }
}
