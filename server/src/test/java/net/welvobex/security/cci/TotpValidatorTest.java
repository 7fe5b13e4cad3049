package net.welvobex.security.cci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dev.samstevens.totp.code.DefaultCodeGenerator;

import java.util.Arrays;

import javax.jdo.PersistenceManager;

import org.junit.Test;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.authentication1.cci2.TimeBasedOneTimePassword;
import org.openmdx.lifestock.security.realm1.jmi1.LoginRealm;
import org.openmdx.security.realm1.jmi1.Principal;

import stubs.server.InMemoryStore;

public class TotpValidatorTest {

    private final TotpValidator validator = new TotpValidator();
    private final PersistenceManager pm = new InMemoryStore().getPersistenceManager();

    private TimeBasedOneTimePassword enrol(Principal principal) {
        TimeBasedOneTimePassword totp = pm.newInstance(TimeBasedOneTimePassword.class);
        validator.initializeTotp(totp);
        principal.getAuthCredential().add(totp);
        return totp;
    }

    private static String currentCode(String secret) throws Exception {
        return new DefaultCodeGenerator().generate(secret, System.currentTimeMillis() / 30_000);
    }

    @Test
    public void enrolmentGivesASecretScratchCodesAndItsQrCode() throws Exception {
        TimeBasedOneTimePassword totp = enrol(pm.newInstance(Principal.class));
        assertEquals(32, totp.getSecret().length());
        assertEquals(5, totp.getScratchCode().size());
        assertTrue(totp.getScratchCode().stream().allMatch(code -> code >= 10_000_000 && code < 100_000_000));
        assertEquals("otpauth://totp/alice?secret=" + totp.getSecret() + "&issuer=Welvobex&algorithm=SHA1&digits=6&period=30",
            validator.generateQrCodeUri(totp.getSecret(), "alice", "Welvobex"));
        byte[] png = validator.generateQrCodePng(totp.getSecret(), "alice", "Welvobex", 200);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void codesAreUsedOnceAndThreeFailuresLockTheCodes() throws Exception {
        Principal principal = pm.newInstance(Principal.class);
        principal.setName("totp-user");
        TimeBasedOneTimePassword totp = enrol(principal);
        String code = currentCode(totp.getSecret());
        assertTrue(validator.validate(code, principal));
        assertFalse(validator.validate(code, principal));
        // a scratch code is used up in the principal's own transaction
        new InMemoryStore().create(LoginRealm.class, new Path("xri://@openmdx*org.openmdx.security.realm1/provider/p/segment/s/realm/r"))
            .addPrincipal("totp-user", principal);
        int scratch = totp.getScratchCode().get(0);
        assertTrue(validator.validate(String.valueOf(scratch), principal));
        assertFalse(totp.getScratchCode().contains(scratch));

        assertFalse(validator.validate("000000x", principal));
        assertFalse(validator.validate("1", principal));
        assertFalse(validator.validate("2", principal));
        assertFalse(validator.validate("3", principal));
        assertFalse(validator.validate(String.valueOf(totp.getScratchCode().get(0)), principal));
    }
}
