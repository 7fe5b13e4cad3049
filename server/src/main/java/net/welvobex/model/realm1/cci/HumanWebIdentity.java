/*
 * Carries a freshly prepared web login identity for a person. prepare asks
 * Subjects.prepareHumanWebIdentity for a subject, a login alias and an application alias for a
 * business contact, and wraps any allocation that comes with them in the nested class. That nested
 * class can only be built here, so callers reach the SPI allocation only through its validate and
 * sourceEventId delegations. loginAliasOfApplication passes straight through to the same SPI
 * class.
 */
package net.welvobex.model.realm1.cci;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.jdo.PersistenceManager;

import net.welvobex.model.realm1.spi.Subjects;

import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.security.identity1.jmi1.Subject;
import org.melmetra.security.realm1.jmi1.Principal;

public record HumanWebIdentity(
        Subject subject,
        String loginAlias,
        String applicationAlias,
        Optional<NewHumanAllocation> allocation
) {

    /**
     * Every component is required; an identity without a new allocation carries Optional.empty()
     * rather than null.
     */
    public HumanWebIdentity {
        Objects.requireNonNull(subject);
        Objects.requireNonNull(loginAlias);
        Objects.requireNonNull(applicationAlias);
        Objects.requireNonNull(allocation);
    }

    public static HumanWebIdentity prepare(
            Business business,
            Contact contact,
            String applicationAlias
    ) {
        final var issuedDerivatives = Subjects.prepareHumanWebIdentity(business, contact, applicationAlias);
        return new HumanWebIdentity(
                issuedDerivatives.subject(),
                issuedDerivatives.loginAlias(),
                issuedDerivatives.applicationAlias(),
                issuedDerivatives.allocation().map(NewHumanAllocation::new)
        );
    }

    public static String loginAliasOfApplication(
            Principal webIdentity,
            Business business
    ) {
        return Subjects.loginAliasOfApplication(webIdentity, business);
    }

    public static final class NewHumanAllocation {

        private final Subjects.NewHumanAllocation issuerProof;

        private NewHumanAllocation(Subjects.NewHumanAllocation issuerProof) {
            this.issuerProof = Objects.requireNonNull(issuerProof);
        }

        public void validate(
                PersistenceManager pm,
                Subject subject,
                Business business
        ) {
            issuerProof.validate(pm, subject, business);
        }

        public UUID sourceEventId() {
            return issuerProof.sourceEventId();
        }

    }

}
