/*
 * Static factories that build the parameter structures for administrative service and user
 * management operations. They cover enabling the service for a business and checking it,
 * activating, terminating and inspecting modules, preparing and executing the deletion of a
 * business, and setting private accounts. They also cover creating users, API users, tablet logins
 * and technical users, activating TOTP and resetting passwords. Every method follows one pattern:
 * it passes the structure type and one Datatypes.member per argument to Structures.create, so
 * member names and values mirror the parameter list. No method checks or transforms its arguments
 * before packing them.
 */
package net.welvobex.model.admin1.cci;

import java.util.Date;

import org.melmetra.lifestock.kernel.account1.jmi1.AcoContact;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementActivateWelvobexModuleParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementEnableWelvobexParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementExecuteDeletionOfBusinessParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementIsWelvobexEnabledParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementModuleInfoParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementPrepareDeletionOfBusinessParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementSetPrivateAccountsParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementTerminateWelvobexModuleParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementActivateTotpParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementCreateApiUserParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementCreateTabletLoginParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementCreateTechnicalUserParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementCreateUserParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexUserManagementResetPasswordParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrder;
import org.melmetra.security.realm1.jmi1.Principal;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public final class ADP {

    /**
     * Packs the business whose service status is being queried as the single member.
     */
    public static WelvobexServiceManagementIsWelvobexEnabledParams isWelvobexEnabled(
            final Business business) {
        return Structures.create(WelvobexServiceManagementIsWelvobexEnabledParams.class,
                Datatypes.member(WelvobexServiceManagementIsWelvobexEnabledParams.Member.business, business)
        );
    }

    /**
     * Packs the login principal and the overwrite flag. For example, activateTotp(p, false) yields
     * loginPrincipal p with overwrite false; the flag is always set, never omitted.
     */
    public static WelvobexUserManagementActivateTotpParams activateTotp(
            final Principal loginPrincipal,
            final boolean overwrite) {
        return Structures.create(WelvobexUserManagementActivateTotpParams.class,
                Datatypes.member(WelvobexUserManagementActivateTotpParams.Member.loginPrincipal, loginPrincipal),
                                    Datatypes.member(WelvobexUserManagementActivateTotpParams.Member.overwrite, overwrite)
        );
    }

    /**
     * Single-member structure naming the business for which a technical user is requested.
     */
    public static WelvobexUserManagementCreateTechnicalUserParams createTechnicalUser(
            final Business business) {
        return Structures.create(WelvobexUserManagementCreateTechnicalUserParams.class,
                Datatypes.member(WelvobexUserManagementCreateTechnicalUserParams.Member.business, business)
        );
    }

    /**
     * Four members: the principal name, the owning business, and two independent flags for
     * read-only access and accounting permission, each packed as given.
     */
    public static WelvobexUserManagementCreateApiUserParams createApiUser(
            final String principalName,
            final Business business,
            final boolean readOnly,
            final boolean accountingPermission) {
        return Structures.create(WelvobexUserManagementCreateApiUserParams.class,
                Datatypes.member(WelvobexUserManagementCreateApiUserParams.Member.principalName, principalName),
                Datatypes.member(WelvobexUserManagementCreateApiUserParams.Member.business, business),
                                     Datatypes.member(WelvobexUserManagementCreateApiUserParams.Member.readOnly, readOnly),
                Datatypes.member(WelvobexUserManagementCreateApiUserParams.Member.accountingPermission, accountingPermission)
        );
    }

    /**
     * Packs the tablet login alias together with the business it belongs to.
     */
    public static WelvobexUserManagementCreateTabletLoginParams createTabletLogin(
            final String alias,
            final Business business) {
        return Structures.create(WelvobexUserManagementCreateTabletLoginParams.class,
                Datatypes.member(WelvobexUserManagementCreateTabletLoginParams.Member.alias, alias),
                                            Datatypes.member(WelvobexUserManagementCreateTabletLoginParams.Member.business, business)
        );
    }

    /**
     * Packs the business, the contact the user is created for and the organization prefix string,
     * unchanged.
     */
    public static WelvobexUserManagementCreateUserParams createUser(
            final Business business,
            final AcoContact contact,
            final String organizationPrefix) {
        return Structures.create(WelvobexUserManagementCreateUserParams.class,
                Datatypes.member(WelvobexUserManagementCreateUserParams.Member.business, business),
                                      Datatypes.member(WelvobexUserManagementCreateUserParams.Member.contact, contact),
                Datatypes.member(WelvobexUserManagementCreateUserParams.Member.organizationPrefix, organizationPrefix)
        );

    }

    /**
     * Packs the business with the transactionDataOnly flag. This flag exists only on the
     * preparation parameters; executeDeletionOfBusiness receives the business alone.
     */
    public static WelvobexServiceManagementPrepareDeletionOfBusinessParams prepareDeletionOfBusiness(
            final Business business,
            final boolean transactionDataOnly){
        return Structures.create(WelvobexServiceManagementPrepareDeletionOfBusinessParams.class,
                Datatypes.member(WelvobexServiceManagementPrepareDeletionOfBusinessParams.Member.business, business),
                Datatypes.member(WelvobexServiceManagementPrepareDeletionOfBusinessParams.Member.transactionDataOnly, transactionDataOnly)
        );
    }

    /**
     * Single-member structure holding the business whose prepared deletion is to run.
     */
    public static WelvobexServiceManagementExecuteDeletionOfBusinessParams executeDeletionOfBusiness(
            final Business business
    ){
        return Structures.create(WelvobexServiceManagementExecuteDeletionOfBusinessParams.class,
                Datatypes.member(WelvobexServiceManagementExecuteDeletionOfBusinessParams.Member.business, business)
        );
    }

    /**
     * Single-member structure holding the business to enable.
     */
    public static WelvobexServiceManagementEnableWelvobexParams enableWelvobex(
            final Business business
    ){
        return Structures.create(WelvobexServiceManagementEnableWelvobexParams.class,
                Datatypes.member(WelvobexServiceManagementEnableWelvobexParams.Member.business, business)
        );
    }

    /**
     * Packs a short module code, the business and the reference date into three members.
     */
    public static WelvobexServiceManagementModuleInfoParams moduleInfo(
            final short module,
            final Business business,
            final Date referenceDate
    ){
        return Structures.create(WelvobexServiceManagementModuleInfoParams.class,
                Datatypes.member(WelvobexServiceManagementModuleInfoParams.Member.module, module),
                Datatypes.member(WelvobexServiceManagementModuleInfoParams.Member.business, business),
                Datatypes.member(WelvobexServiceManagementModuleInfoParams.Member.referenceDate, referenceDate)
        );
    }

    /**
     * Carries two Business members, customer and provider, so argument order matters: swapping
     * them swaps the roles in the structure. activeOn is the activation date.
     */
    public static WelvobexServiceManagementActivateWelvobexModuleParams activateWelvobexModule(
            final short module,
            final Business customer,
            final Business provider,
            final Date activeOn
    ){
        return Structures.create(WelvobexServiceManagementActivateWelvobexModuleParams.class,
                Datatypes.member(WelvobexServiceManagementActivateWelvobexModuleParams.Member.module, module),
                Datatypes.member(WelvobexServiceManagementActivateWelvobexModuleParams.Member.customer, customer),
                Datatypes.member(WelvobexServiceManagementActivateWelvobexModuleParams.Member.provider, provider),
                Datatypes.member(WelvobexServiceManagementActivateWelvobexModuleParams.Member.activeOn, activeOn)
        );
    }

    /**
     * Packs the business, the name of the private group and the publicVisible flag.
     */
    public static WelvobexServiceManagementSetPrivateAccountsParams setPrivateAccounts(
            final Business business,
            final String privateGroupName,
            final boolean publicVisible
    ){
        return Structures.create(WelvobexServiceManagementSetPrivateAccountsParams.class,
                Datatypes.member(WelvobexServiceManagementSetPrivateAccountsParams.Member.business, business),
                Datatypes.member(WelvobexServiceManagementSetPrivateAccountsParams.Member.privateGroupName, privateGroupName),
                Datatypes.member(WelvobexServiceManagementSetPrivateAccountsParams.Member.publicVisible, publicVisible)
        );
    }

    /**
     * Identifies the module through its service contract rather than a module code and business,
     * with expiresOn as the end date.
     */
    public static WelvobexServiceManagementTerminateWelvobexModuleParams terminateWelvobexModule(
            final AcoSalesOrder serviceContract,
            final Date expiresOn
    ){
        return Structures.create(WelvobexServiceManagementTerminateWelvobexModuleParams.class,
                Datatypes.member(WelvobexServiceManagementTerminateWelvobexModuleParams.Member.serviceContract, serviceContract),
                Datatypes.member(WelvobexServiceManagementTerminateWelvobexModuleParams.Member.expiresOn, expiresOn)
        );
    }
    /**
     * Packs the principal and the new password string as given; this method neither checks nor
     * alters the password.
     */
    public static WelvobexUserManagementResetPasswordParams resetPassword(
            final Principal loginPrincipal,
            final String newPassword
    ){
        return Structures.create(WelvobexUserManagementResetPasswordParams.class,
                Datatypes.member(WelvobexUserManagementResetPasswordParams.Member.loginPrincipal, loginPrincipal),
                Datatypes.member(WelvobexUserManagementResetPasswordParams.Member.newPassword, newPassword)
        );

    }
}
