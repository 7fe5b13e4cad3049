package net.welvobex.model.cci;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.jdo.JDOObjectNotFoundException;

import org.junit.Test;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;

public class SegmentsTest {

    @Test
    public void segmentsAreFoundAtTheirPathsInEitherXriForm() {
        Crm crm = new Crm();
        AcoSegment admin = crm.store.create(AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        Object codes = crm.store.create(org.melmetra.lifestock.kernel.code1.jmi1.Segment.class,
            "xri://@openmdx*org.melmetra.kernel.code1/provider/TORSATEC/segment/Root");
        Segments segments = Segments.welvobex(crm.pm);
        assertSame(crm.accounts, segments.accounts());
        assertSame(admin, segments.admin());
        assertSame(codes, segments.codes());
        assertSame(crm.realm, segments.welvobexRealm());
        assertThrows(JDOObjectNotFoundException.class, segments::loginRealm);
    }
}
