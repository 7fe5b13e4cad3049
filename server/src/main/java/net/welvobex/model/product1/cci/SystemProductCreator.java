/*
 * Names the system creators used for generated products, each tied to one fixed creator object
 * path in the Lifestock segment. The constants are grouped by kind: private and global products,
 * pigs, cattle, lots and litters, and medicine. Each xri is parsed into a Path once when the enum
 * is initialized, and path() hands out that same instance to every caller. There is no reverse
 * lookup here, so mapping a path back to a constant must be done by the caller.
 */
package net.welvobex.model.product1.cci;

import org.openmdx.base.naming.Path;

/**
 * System creators (members) for generated products.
 */
public enum SystemProductCreator {
    PRIVATE_PRODUCT("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEORG13ILRX97RL9L5W326"),
    GLOBAL_PRODUCT("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEOTF27KKVX97RL9L5W326"),

    /**
     * Pig creators: no registry, the two SUISAG variants and single fattening.
     */
    PIG_NO_REGISTRY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEOVE3BMJZX97RL9L5W326"),
    PIG_SUISAG_CENTRALIZED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEOXD4FOJ3X97RL9L5W326"),
    PIG_SUISAG_DECENTRALIZED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/LBP8HNJRT99M723LPG826025X"),
    PIG_SINGLE_FATTENING("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEOZC5JQI7X97RL9L5W326"),

    CATTLE_TVD_FATTENING("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEP1B6NSHBX97RL9L5W326"),
    CATTLE_TVD_OTHER("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/R64BEP3A7RUGFX97RL9L5W326"),

    LOT("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/RU1JNWDG8W9V3JG0XF0TMYJR8"),
    LITTER("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/RU1JNWFFA0BU7JG0XF0TMYJR8"),
    LITTER_ABORTION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/RU1JNWHEB4DTBJG0XF0TMYJR8"),

    MEDICINE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productCreator/RUUSYG08DYSJ3GQJ291CO0EBS");

    private final Path id;

    // private constructor
    SystemProductCreator(String referenceId) {
        // There is no null check here, unlike the enums that allow a null reference, so every
        // constant must pass a non-null xri.
        this.id = new Path(referenceId);
    }

    /**
     * Returns the Path built in the constructor, the same object on every call.
     */
    public Path path() {
        return this.id;
    }
}
