package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Set;
import java.util.stream.Collectors;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegmentUserInfoResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;

import stubs.server.InMemoryStore;

public class ClassTreeTest {

    final Crm crm = new Crm();
    final Path classes = SystemClassifications.ROOT.path().getParent();
    boolean admin = true;

    Set<String> tree(AcoProductClassification root) throws ServiceException {
        return ClassTree.buildTree(root).stream().map(n -> n.getProductClass().getName() + n.getDepth()).collect(Collectors.toSet());
    }

    @Test
    public void enabledClassesBelowTheRootWithTheBusinessClassesForNonAdminsOnly() throws ServiceException {
        crm.products();
        crm.store.create(org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        crm.store.operation("userInfo", (segment, none) -> InMemoryStore.set(crm.pm.newInstance(AcoSegmentUserInfoResult.class), "admin", admin));
        AcoProductClassification root = crm.classification(classes.getChild("R"), null);
        AcoProductClassification feed = crm.classification(classes.getChild("F"), root);
        crm.classification(classes.getChild("F1"), feed);
        InMemoryStore.set(crm.classification(classes.getChild("OLD"), root), "disabled", true);
        AcoProductClassification business = crm.classification(SystemClassifications.BUSINESS_ROOT.path(), root);
        crm.classification(classes.getChild("B1"), business);

        assertEquals(Set.of("R0", "F1", "F12", SystemClassifications.BUSINESS_ROOT.path().getLastSegment() + "1"), tree(root));
        admin = false;
        assertEquals(Set.of("R0", "F1", "F12", SystemClassifications.BUSINESS_ROOT.path().getLastSegment() + "1", "B12"), tree(root));
        assertEquals(feed.refGetPath(), ClassTree.buildTree(root).stream().filter(n -> n.getProductClass().getName().equals("F1")).findAny().get().getParent());
        assertThrows(ServiceException.class, () -> ClassTree.buildTree(crm.pm.getObjectById(AcoProductClassification.class, classes.getChild("OLD"))));
    }
}
