/*
 * Holds fixed Paths of two nutrient component types, density and concentration, and resolves them
 * to NutrientComponentType objects through a caller-given PersistenceManager.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.NutrientComponentType;
import org.openmdx.base.naming.Path;

/**
 * Biogas Component Value Object
 * 
 * Paths of the biogas nutrient component types.
 * 
 */
public enum BiogasComponent {

    DENSITY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/compositionType/RLWPXNUNTHIOYYGSZ8KTF41KV/component/RLWPXO2JXXQLEYGSZ8KTF41KV"),
    CONCENTRATION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/compositionType/RLWPXNUNTHIOYYGSZ8KTF41KV/component/RLWPXNYLVPMN6YGSZ8KTF41KV");

    private final Path id;

    BiogasComponent(String tid) {
        this.id = new Path(tid);
    }

    public Path path() {
        return id;
    }

    /**
     * Looks the component up by its Path as JDO object id; both paths share one compositionType
     * segment and differ only in the final component segment.
     */
    public NutrientComponentType componentType(PersistenceManager pm) {
        return pm.getObjectById(NutrientComponentType.class, id);
    }

}
