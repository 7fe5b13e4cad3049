package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.welvobex.base.codes.ProductClassRelation;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery;
import org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegmentUserInfoResult;
import org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationQuery;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassificationSubclassesResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoSegment;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;

import stubs.server.InMemoryStore;

public class ClassTreeTest {

    final Crm crm = new Crm();
    final Path classes = SystemClassifications.ROOT.path().getParent();
    boolean admin = true;

    AcoProductClassification classification(Path path, AcoProductClassification superclass) {
        AcoProductClassification classification = InMemoryStore.set(crm.store.create(AcoProductClassification.class, path), "name", path.getLastSegment().toString());
        if (superclass != null) {
            ProductClassificationRelationship relationship = crm.store.create(ProductClassificationRelationship.class, path.getDescendant("relationship", "R"));
            InMemoryStore.set(relationship, "relationshipType", ProductClassRelation.SUPERCLASS.code());
            InMemoryStore.set(relationship, "relationshipTo", superclass);
        }
        return classification;
    }

    /** The server's subclasses operation: the classification (if asked) and all below it. */
    List<AcoProductClassification> below(Object classification, boolean includeSelf) {
        List<AcoProductClassification> result = new ArrayList<>();
        if (includeSelf) {
            result.add((AcoProductClassification) classification);
        }
        AcoProductClassificationQuery all = (AcoProductClassificationQuery) crm.pm.newQuery(AcoProductClassification.class);
        crm.pm.getObjectById(AcoSegment.class, classes.getParent()).getProductClassification(all).forEach(c -> {
            ProductClassificationRelationshipQuery superclasses = (ProductClassificationRelationshipQuery) crm.pm.newQuery(ProductClassificationRelationship.class);
            superclasses.relationshipType().equalTo(ProductClassRelation.SUPERCLASS.code());
            if (((AcoProductClassification) c).getRelationship(superclasses).stream().anyMatch(r -> ((ProductClassificationRelationship) r).getRelationshipTo() == classification)) {
                result.addAll(below(c, true));
            }
        });
        return result;
    }

    Set<String> tree(AcoProductClassification root) throws ServiceException {
        return ClassTree.buildTree(root).stream().map(n -> n.getProductClass().getName() + n.getDepth()).collect(Collectors.toSet());
    }

    @Test
    public void enabledClassesBelowTheRootWithTheBusinessClassesForNonAdminsOnly() throws ServiceException {
        crm.store.create(AcoSegment.class, classes.getParent());
        crm.store.create(org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        crm.store.operation("userInfo", (segment, none) -> InMemoryStore.set(crm.pm.newInstance(AcoSegmentUserInfoResult.class), "admin", admin));
        crm.store.operation("subclasses", (classification, params) -> InMemoryStore.set(crm.pm.newInstance(AcoProductClassificationSubclassesResult.class),
            "classification", below(classification, (Boolean) InMemoryStore.member(params, "includeSelf"))));
        AcoProductClassification root = classification(classes.getChild("R"), null);
        AcoProductClassification feed = classification(classes.getChild("F"), root);
        classification(classes.getChild("F1"), feed);
        InMemoryStore.set(classification(classes.getChild("OLD"), root), "disabled", true);
        AcoProductClassification business = classification(SystemClassifications.BUSINESS_ROOT.path(), root);
        classification(classes.getChild("B1"), business);

        assertEquals(Set.of("R0", "F1", "F12", SystemClassifications.BUSINESS_ROOT.path().getLastSegment() + "1"), tree(root));
        admin = false;
        assertEquals(Set.of("R0", "F1", "F12", SystemClassifications.BUSINESS_ROOT.path().getLastSegment() + "1", "B12"), tree(root));
        assertEquals(feed.refGetPath(), ClassTree.buildTree(root).stream().filter(n -> n.getProductClass().getName().equals("F1")).findAny().get().getParent());
        assertThrows(ServiceException.class, () -> ClassTree.buildTree(crm.pm.getObjectById(AcoProductClassification.class, classes.getChild("OLD"))));
    }
}
