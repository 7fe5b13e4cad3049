/*
 * Names pig feed nutrient components by fixed object paths. Each path string is parsed into a Path
 * once, when the enum is initialized. componentType resolves that path to the stored
 * NutrientComponentType through a caller-supplied PersistenceManager.
 */
package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.NutrientComponentType;
import org.openmdx.base.naming.Path;

/**
 * Nutrient components of pig feed, identified by their object paths.
 */
public enum PigFeedComponent
{
    DIGESTIBLE_ENERGY("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/"
        + "compositionType/RLWPXRQR0HEXUYGSZ8KTF41KV/component/RLWPXW8JJPWWYYGSZ8KTF41KV"
    ),
    CONCENTRATION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/"
        + "compositionType/RLWPXRQR0HEXUYGSZ8KTF41KV/component/RLWPXRUP2PIW2YGSZ8KTF41KV"
    );

    private final Path id;

    private PigFeedComponent(final String path)
    {
        this.id = new Path(path);
    }

    public Path path()
    {
        return id;
    }

    public NutrientComponentType componentType(
        PersistenceManager manager
    )
    {
        // The lookup goes through the given manager, so the returned object belongs to that
        // manager and any failure to find the path comes from getObjectById.
        return manager.getObjectById(
            NutrientComponentType.class,
            this.id
        );
    }

}
