/*
 * Checks login attempts against principals stored through JDO. validate runs the full check in
 * order: the principal must exist, hold the configured login role through a group it belongs to,
 * match its stored password and pass the TOTP check. validateCredentials checks only the password,
 * and hasTotpEnabled tells whether a TOTP credential exists. Hash settings and the login role are
 * read from the servlet configuration on each call, and TOTP checks go to a TotpValidator whose
 * attempt history is shared process-wide.
 */
package net.welvobex.security.cci;

import jakarta.servlet.ServletConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jdo.PersistenceManager;

import net.welvobex.security.util.ConfigurationUtil;
import net.welvobex.security.util.PasswordHashUtil;
import net.welvobex.security.util.PrincipalUtil;

import org.melmetra.security.realm1.jmi1.Principal;
import org.openmdx.security.authentication1.jmi1.Password;
import org.openmdx.security.realm1.jmi1.Role;

@SuppressWarnings("unused")
public class LoginValidator {

    private static final Logger logger = Logger.getLogger("net.welvobex.logins.LoginValidator");
    /**
     * Its history map is static, so replay and lockout state for a name is shared by every
     * LoginValidator.
     */
    private final TotpValidator totpValidator = new TotpValidator();
    private final Object config;

    public LoginValidator(ServletConfig config) {
        this.config = config;
    }

    public boolean validateCredentials(String principalName, String candidate, PersistenceManager pm) {
        // A blank candidate such as three spaces is rejected before any lookup.
        if (candidate == null || candidate.trim().isEmpty()) {
            logger.warning("Password is null or empty");
            return false;
        }

        // Any failure from loading the principal or hashing is logged and reported as false, so
        // callers only ever see a boolean.
        try {
            Principal curPrincipal = PrincipalUtil.loadPrincipal(principalName, pm);
            if (curPrincipal == null) {
                logger.fine("Principal not found for user: " + principalName);
                return false;
            }
            // Only the first Password credential in the principal's credential list is compared.
            var password =
                    curPrincipal.getAuthCredential()
                            .stream()
                            .filter(Password.class::isInstance)
                            .map(Password.class::cast)
                            .findFirst();
            if (password.isEmpty()) {
                logger.fine("Password credential not found for user: " + principalName);
                return false;
            }
            return validatePassword(candidate, password.get().getPassword());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Credential validation failed for user " + principalName, e);
            return false;
        }
    }

    /**
     * Unlike validateCredentials there is no catch-all here, so exceptions from loading the
     * principal or walking its groups reach the caller.
     */
    public boolean validate(String principalName, String password, String totp, PersistenceManager pm) {
        final var curPrincipal = PrincipalUtil.loadPrincipal(principalName, pm);
        if (curPrincipal == null) {
            logger.info("principal " + principalName + " not found");
            return false;
        }

        // If the lookup yields null, equals(null) is false for every role name, so every principal
        // fails the role check below.
        final var loginRole = getConfigurationAttribute("login.role", null);
        // Each group that is a PrincipalGroup contributes its granted roles; other groups add
        // none, so a principal with no such roles fails.
        if (curPrincipal.getIsMemberOf()
                .stream()
                .<Role>mapMulti((group, acceptor) -> {
                    if (group instanceof org.melmetra.security.realm1.jmi1.PrincipalGroup) {
                        ((org.melmetra.security.realm1.jmi1.PrincipalGroup) group).getGrantedRole().forEach(acceptor);
                    }
                })
                .noneMatch(role ->
                        role.getName().equals(loginRole)
                )
        ) {
            logger.fine("principal " + principalName + " not in role " + loginRole);
            return false;
        }

        var passwordCredential = curPrincipal.getAuthCredential()
                .stream()
                .filter(Password.class::isInstance)
                .map(Password.class::cast).findFirst();

        if (passwordCredential.isPresent() && !validatePassword(password, passwordCredential.get().getPassword())) {
            logger.fine("password for " + principalName + " invalid");
            return false;
        } else if (passwordCredential.isEmpty()) {
            logger.fine("password for " + principalName + " not found");
            return false;
        }

        // TOTP is checked last, so a wrong password or missing role never updates the TOTP fail
        // counter or replay history.
        var ret = validateTotp(principalName, totp, pm);
        if (!ret) {
            logger.fine("totp for " + principalName + " invalid");
            return ret;
        }
        logger.fine("totp for " + principalName + " valid");
        return ret;
    }

    /**
     * Reloads the principal by name; every call with a found principal updates the shared history,
     * even when it fails.
     */
    public boolean validateTotp(String principalName, String totp, PersistenceManager pm){
        final var curPrincipal = PrincipalUtil.loadPrincipal(principalName, pm);
        if (curPrincipal == null) {
            logger.info("principal " + principalName + " not found");
            return false;
        }
        var ret = totpValidator.validate(totp, curPrincipal);
        if (!ret) {
            logger.fine("totp for " + principalName + " invalid");
            return ret;
        }
        logger.fine("totp for " + principalName + " valid");
        return ret;
    }

    /**
     * Only the presence of a TOTP credential is checked, not whether its secret is set.
     */
    public boolean hasTotpEnabled(String principalName, PersistenceManager pm) {
        Principal curPrincipal = PrincipalUtil.loadPrincipal(principalName, pm);
        if (curPrincipal == null) {
            return false;
        }

        return curPrincipal.getAuthCredential()
                .stream()
                .anyMatch(credential -> credential instanceof org.openmdx.lifestock.security.authentication1.cci2.TimeBasedOneTimePassword);
    }

    private String getConfigurationAttribute(String key, String defaultValue) {
        return ConfigurationUtil.getParameter(config, key, defaultValue);
    }

    /**
     * Defaults apply per setting: SHA-256, UTF-8, an empty salt and base64 output; any exception
     * counts as a mismatch.
     */
    private boolean validatePassword(String password, String storedPassword) {
        try {
            return PasswordHashUtil.validatePassword(
                    password,
                    storedPassword,
                    getConfigurationAttribute("password.hash.algorithm", "SHA-256"),
                    getConfigurationAttribute("password.hash.encoding", "UTF-8"),
                    getConfigurationAttribute("password.hash.salt", ""),
                    getConfigurationAttribute("password.hash.output", "base64")
            );
        } catch (Exception e) {
            logger.log(Level.WARNING, "password validation failed", e);
            return false;
        }
    }
}
