package ch.torsatec.mdc.provider.sync.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBackendOriginTest {

    @Test
    public void acceptsHostAndLocalDebugOriginAndBuildsUrls() {
        LocalBackendOrigin origin = LocalBackendOrigin.from("https://portal.example");
        assertEquals("portal.example", origin.getHostname());
        assertEquals("https://portal.example/welvobex-mdc2-TORSATEC/",
            origin.webApplicationUrl("welvobex-mdc2-TORSATEC"));
        assertEquals("https://portal.example/media?id=1",
            origin.uriBuilder().appendPath("media").appendQueryParameter("id", "1").build().toString());
        assertEquals("localhost", LocalBackendOrigin.from("https://localhost:8443").getHostname());
    }

    @Test
    public void rejectsPortPathAddressSchemeAndBadContext() {
        for (String bad : new String[] {null, "http://portal.example", "https://portal.example:444",
            "https://localhost:8444", "https://portal.example/path", "https://10.0.0.1",
            "https://user@portal.example", "https://Portal.example"}) {
            assertThrows(bad, IllegalArgumentException.class, () -> LocalBackendOrigin.from(bad));
        }
        assertThrows(IllegalArgumentException.class,
            () -> LocalBackendOrigin.from("https://portal.example").webApplicationUrl("a/b"));
    }
}
