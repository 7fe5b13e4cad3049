package net.welvobex.model.realm1.spi;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.security.identity1.jmi1.Subject;
import org.melmetra.security.realm1.jmi1.Principal;

/**
 * Issues the identities of the people who sign in to a business's web applications. A person's
 * login alias is the business's alias name, a dash and the application's alias, as in
 * "farm-mdc1".
 */
public final class Subjects {

    private Subjects() {
    }

    public record IssuedDerivatives(
            Subject subject,
            String loginAlias,
            String applicationAlias,
            Optional<NewHumanAllocation> allocation
    ) {
    }

    /**
     * Proof that a subject was newly allocated for one business: it validates only that subject
     * with that business.
     */
    public static final class NewHumanAllocation {

        private final UUID sourceEventId = UUID.randomUUID();
        private final Subject subject;
        private final Business business;

        private NewHumanAllocation(Subject subject, Business business) {
            this.subject = subject;
            this.business = business;
        }

        public void validate(PersistenceManager pm, Subject subject, Business business) {
            if (subject != this.subject
                    || JDOHelper.getPersistenceManager(subject) != pm
                    || !Objects.equals(business.refGetPath(), this.business.refGetPath())) {
                throw new IllegalStateException("Subject was not allocated for this business");
            }
        }

        public UUID sourceEventId() {
            return this.sourceEventId;
        }

    }

    /**
     * Allocates a new subject for the contact, in the business's persistence manager, and derives
     * its login alias.
     */
    public static IssuedDerivatives prepareHumanWebIdentity(Business business, Contact contact, String applicationAlias) {
        Objects.requireNonNull(contact);
        final PersistenceManager pm = JDOHelper.getPersistenceManager(business);
        final Subject subject = pm.newInstance(Subject.class);
        return new IssuedDerivatives(
                subject,
                business.getAliasName() + "-" + applicationAlias,
                applicationAlias,
                Optional.of(new NewHumanAllocation(subject, business)));
    }

    /**
     * The application alias within the web identity's login alias, or null if the identity does
     * not belong to the business.
     */
    public static String loginAliasOfApplication(Principal webIdentity, Business business) {
        final String prefix = business.getAliasName() + "-";
        final String name = webIdentity.getName();
        return name != null && name.startsWith(prefix) ? name.substring(prefix.length()) : null;
    }

}
