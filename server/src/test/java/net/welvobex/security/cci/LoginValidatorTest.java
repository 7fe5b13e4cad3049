package net.welvobex.security.cci;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dev.samstevens.totp.code.DefaultCodeGenerator;

import javax.jdo.PersistenceManager;

import net.welvobex.model.cci.Segments;
import net.welvobex.security.jwt.cci.ServletHost;
import net.welvobex.security.util.PasswordHashUtil;

import org.junit.Test;
import org.melmetra.security.realm1.jmi1.Principal;
import org.melmetra.security.realm1.jmi1.PrincipalGroup;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.authentication1.cci2.TimeBasedOneTimePassword;
import org.openmdx.lifestock.security.realm1.jmi1.LoginRealm;
import org.openmdx.security.authentication1.jmi1.Password;
import org.openmdx.security.realm1.jmi1.Role;

import stubs.server.InMemoryStore;

public class LoginValidatorTest {

    @Test
    public void aLoginNeedsTheRoleThePasswordAndTheTotpCode() throws Exception {
        InMemoryStore store = new InMemoryStore();
        PersistenceManager pm = store.getPersistenceManager();
        LoginRealm realm = store.create(LoginRealm.class, new Path("xri://@openmdx*org.openmdx.security.realm1")
            .getDescendant("provider", Segments.providerName, "segment", "Root", "realm", "Default"));
        Role login = pm.newInstance(Role.class);
        login.setName("mobile-login");
        PrincipalGroup group = pm.newInstance(PrincipalGroup.class);
        group.getGrantedRole().add(login);
        TotpValidator totpValidator = new TotpValidator();
        TimeBasedOneTimePassword totp = pm.newInstance(TimeBasedOneTimePassword.class);
        totpValidator.initializeTotp(totp);
        for (String name : new String[] {"login-alice", "login-bob"}) {
            Principal principal = pm.newInstance(Principal.class);
            principal.setName(name);
            Password password = pm.newInstance(Password.class);
            password.setPassword(PasswordHashUtil.hashPassword("secret", "SHA-256", "UTF-8", "salt", "base64"));
            principal.getAuthCredential().add(password);
            if (name.equals("login-alice")) {
                principal.getIsMemberOf().add(group);
                principal.getAuthCredential().add(totp);
            }
            realm.addPrincipal(name, principal);
        }
        LoginValidator validator = new LoginValidator(ServletHost.config("login.role", "mobile-login", "password.hash.salt", "salt"));
        String code = new DefaultCodeGenerator().generate(totp.getSecret(), System.currentTimeMillis() / 30_000);

        assertTrue(validator.validateCredentials("login-alice", "secret", pm));
        assertFalse(validator.validateCredentials("login-alice", "wrong", pm));
        assertFalse(validator.validateCredentials("nobody", "secret", pm));
        assertTrue(validator.hasTotpEnabled("login-alice", pm));
        assertFalse(validator.hasTotpEnabled("login-bob", pm));
        assertFalse(validator.validate("login-bob", "secret", code, pm));
        assertFalse(validator.validate("login-alice", "wrong", code, pm));
        assertTrue(validator.validate("login-alice", "secret", code, pm));
    }
}
