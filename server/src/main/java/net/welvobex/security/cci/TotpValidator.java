/*
 * Issues and checks time-based one-time passwords. createCredentials and initializeTotp make a
 * random secret and five scratch codes, the QR methods encode a secret for authenticator apps, and
 * validate accepts either the current time-based code or an unused scratch code, which is then
 * removed. Attempts are tracked per principal name in a static map: the last accepted code cannot
 * be reused, and three counted failures lock the name until ten minutes pass after the last one.
 */
package net.welvobex.security.cci;

import dev.samstevens.totp.code.CodeVerifier;
import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.code.HashingAlgorithm;
import dev.samstevens.totp.exceptions.QrGenerationException;
import dev.samstevens.totp.qr.QrData;
import dev.samstevens.totp.qr.ZxingPngQrGenerator;
import dev.samstevens.totp.secret.DefaultSecretGenerator;
import dev.samstevens.totp.time.SystemTimeProvider;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jdo.JDOHelper;

import org.openmdx.security.realm1.jmi1.Principal;

 public class TotpValidator {

     /**
      * Keyed by principal name and shared by all instances; compute gives each name one atomic
      * read-and-replace step.
      */
     private static final ConcurrentMap<String, History> history = new ConcurrentHashMap<>();
     private static final Logger logger = Logger.getLogger("net.welvobex.logins.TotpValidator");
     private final CodeVerifier codeVerifier;

     private final DefaultSecretGenerator secretGenerator;
    public TotpValidator() {
        final DefaultCodeGenerator codeGenerator = new DefaultCodeGenerator();
        // Built from the library defaults; the QR methods below advertise SHA1, six digits and a
        // 30-second period, which these defaults must keep matching for scanned codes to verify.
        codeVerifier = new DefaultCodeVerifier(codeGenerator, new SystemTimeProvider());
        secretGenerator = new DefaultSecretGenerator();
    }

    public record TotpCredentials(String secret, List<Integer> scratchCodes) {
        public TotpCredentials(String secret, List<Integer> scratchCodes) {
            this.secret = secret;
            // Stores an immutable copy so later changes to the caller's list do not leak in; null
            // becomes an empty list.
            this.scratchCodes = scratchCodes != null ? List.copyOf(scratchCodes) : List.of();
        }

        public String getSecret() {
            return secret;
        }

        public List<Integer> getScratchCodes() {
            return new ArrayList<>(scratchCodes);
        }
    }

    /**
     * Generates a new TOTP secret and scratch codes for the credential
     */
    public TotpCredentials createCredentials(){
        var secret = secretGenerator.generate();
        var scratchCodes = generateScratchCodes();
        return new TotpCredentials(secret, scratchCodes);
    }

    /**
     * Generates a new TOTP secret and scratch codes for the credential
     */
    public void initializeTotp(org.openmdx.lifestock.security.authentication1.cci2.TimeBasedOneTimePassword credential) {
        // Replaces the secret and scratch codes on the credential in place; nothing here begins or
        // commits a transaction.
        var creds = createCredentials();
        credential.setSecret(creds.getSecret());
        credential.getScratchCode().clear();
        credential.getScratchCode().addAll(creds.getScratchCodes());
        credential.setVersion((short) 2);
    }

    /**
     * Generates a QR code URI for the TOTP credential
     */
    public String generateQrCodeUri(String secret, String accountName, String issuer) {
        QrData qrData = new QrData.Builder()
                .label(accountName)
                .secret(secret)
                .issuer(issuer)
                .algorithm(HashingAlgorithm.SHA1)
                .digits(6)
                .period(30)
                .build();
        return qrData.getUri();
    }

    public byte[] generateQrCodePng(String secret, String accountName, String issuer, int size) throws QrGenerationException {
        QrData qrData = new QrData.Builder()
                .label(accountName)
                .secret(secret)
                .issuer(issuer)
                .algorithm(HashingAlgorithm.SHA1)
                .digits(6)
                .period(30)
                .build();

        ZxingPngQrGenerator qrGenerator = new ZxingPngQrGenerator();
        qrGenerator.setImageSize(size);

        return qrGenerator.generate(qrData);
    }

    /**
     * Generates 5 random 8-digit scratch codes
     */
    private List<Integer> generateScratchCodes() {
        List<Integer> codes = new ArrayList<>();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 5; i++) {
            int min = 10_000_000;
            int max = 100_000_000;
            // nextInt(90_000_000) gives 0 to 89_999_999, so each code lies in 10_000_000 to
            // 99_999_999 and always has eight digits; duplicates are not excluded.
            codes.add(random.nextInt(max - min) + min);
        }
        return codes;
    }

    public boolean validate(String totp, Principal principal) {
        // A null or nameless principal fails without touching the history.
        if (principal == null || principal.getName() == null) {
            return false;
        }
        // The remapping function always returns a History, so the entry for the name is replaced
        // on every call and success is read from the new value.
        var newHistory = TotpValidator.history.compute(principal.getName(), (k,v) -> validateTotp(totp, principal, v));
        if (newHistory == null || !newHistory.lastLoginSuccessful) {
            return false;
        }

        return true;
    }

    private History validateTotp(String totp, Principal principal, History history) {
        if (history == null){
            history = new History();
        } else {
            try {
                // Works on a copy so the stored value is not changed in place; the map only sees
                // the result that compute installs.
                history = (History) history.clone();

            } catch (CloneNotSupportedException e) {
                history = new History();
            }
        }

        history.lastLoginSuccessful= false;

        // A null or non-numeric code fails without raising the fail counter.
        if (totp == null) {
            return history;
        }

        int totpInt = 0;
        try {
            // Leading zeros are lost: 012345 and 12345 both become 12345, which matters for the
            // replay check.
            totpInt = Integer.parseInt(totp);
        } catch (NumberFormatException e){
            return history;
        }

        // Example: failures at minutes 0, 1 and 2 lock the name; an attempt at minute 5 is still
        // locked, while one at minute 13 resets the counter because more than 600_000 ms have
        // passed since the last failure.
        if (System.currentTimeMillis() - history.lastFail > 600_000) {
            history.failCtr = 0;
        }

        // Reusing the last accepted code counts as a failure and refreshes lastFail, and it is
        // checked before the lock, so replays extend a lockout.
        if (history.lastSuccessfulKey == totpInt){
            ++history.failCtr;
            history.lastFail = System.currentTimeMillis();
            return history;
        }

        // Locked attempts return without updating lastFail, so the ten minutes run from the last
        // counted failure.
        if (history.failCtr >= 3) {
            TotpValidator.logger.warning(principal.getName() + " TOTP is locked");
            return history;
        }

        // Only TOTP credentials are tried, in list order; the first that accepts the time code or
        // holds the scratch code decides success, and a principal with none falls through to a
        // failure.
        for (var credential : principal.getAuthCredential()) {
            if (credential instanceof org.openmdx.lifestock.security.authentication1.cci2.TimeBasedOneTimePassword totpCredential) {
                boolean verification = false;
                try {
                    verification = codeVerifier.isValidCode(totpCredential.getSecret(), totp);
                } catch (Exception e) {
                    TotpValidator.logger.log(Level.WARNING, "TOTP validation failed", e);
                }

                boolean scratchMatch = false;

                for (var scratchCode : totpCredential.getScratchCode()) {
                    scratchMatch |= scratchCode != null && scratchCode == totpInt;
                }

                // A valid time-based code wins over a scratch match and leaves the scratch codes
                // untouched.
                if (verification) {
                    history.lastSuccessfulKey = totpInt;
                    history.failCtr = 0;
                    history.lastLoginSuccessful = true;
                    return history;
                } else if (scratchMatch) {
                    var pm = JDOHelper.getPersistenceManager(principal);
                    // Begins its own transaction on the principal's PersistenceManager so the
                    // removal of the used code is committed here; JDO does not allow begin while a
                    // transaction is already active on it.
                    pm.currentTransaction().begin();
                    try {
                        var scratchIterator = totpCredential.getScratchCode().iterator();
                        while (scratchIterator.hasNext()) {
                            // Only the first equal entry is removed, so a duplicated scratch code
                            // can be used once per copy.
                            if (scratchIterator.next() == totpInt) {
                                scratchIterator.remove();
                                break;
                            }
                        }
                        history.lastSuccessfulKey = totpInt;
                        history.failCtr = 0;
                        history.lastLoginSuccessful = true;
                        return history;
                    } finally {
                        pm.currentTransaction().commit();
                    }

                }

            }
        }

        // No credential accepted the code: the failure is counted and timestamped for the lockout
        // window.
        ++history.failCtr;
        history.lastFail = System.currentTimeMillis();

        return history;
    }

    /**
     * Per-name attempt state; clone makes a shallow field copy, which is enough because all fields
     * are primitives.
     */
    private static class History implements Cloneable{
        int lastSuccessfulKey = -1;
        long lastFail = 0;
        int failCtr = 0;
        boolean lastLoginSuccessful = false;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
