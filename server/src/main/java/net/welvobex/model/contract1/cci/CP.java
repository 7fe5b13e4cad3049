/*
 * Builds the parameter structures for contract and position creation, sales-contract creators,
 * invoice and scheduled-order creators and resource date queries. Each method hands
 * Structures.create the structure interface to build, plus member/value pairs made by
 * Datatypes.member. Each pair is keyed by a constant of the matching cci2 Member enum. The
 * factories keep no state and do not depend on one another.
 */
package net.welvobex.model.contract1.cci;

import java.math.BigDecimal;
import java.util.Date;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.contract1.jmi1.AbstractContract;
import org.melmetra.kernel.contract1.jmi1.ContractType;
import org.melmetra.kernel.contract1.jmi1.CreateContractParams;
import org.melmetra.kernel.contract1.jmi1.CreatePositionParams;
import org.melmetra.kernel.contract1.jmi1.CreateSalesContractParams;
import org.melmetra.kernel.product1.jmi1.Product;
import org.melmetra.kernel.product1.jmi1.SalesTaxTypeGroup;
import org.melmetra.kernel.uom1.jmi1.Uom;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoInvoiceAppendParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContract;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreatorCopySalesContractParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreatorReapplyParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrder;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResourceApplyDailyWorktimeRuleParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResourceBookTargetTimeParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResourceCalculateWorkingDaysParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResourceGetWorkingDayParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResourceIsAtHourlyRateParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.InvoiceCreatorCreatePartialParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.InvoiceCreatorCreateRecurringParams;
import org.melmetra.lifestock.kernel.contract1.jmi1.ScheduledOrderCreatorCreateRecurringParams;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Holds no state; every member is a static factory, so the methods can be called in any order.
 */
public final class CP {

    /**
     * Sets all seven arguments under the CreatePositionParams members of the same name. The
     * primitive ignoreProductConfiguration is boxed into a Boolean, so it always carries true or
     * false, while null is possible for the object arguments.
     */
    public static CreatePositionParams createPosition(boolean ignoreProductConfiguration, String name, BigDecimal quantity, Date pricingDate, Product product, Uom uom, Uom priceUom) {
        return Structures.create(CreatePositionParams.class,
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.ignoreProductConfiguration, ignoreProductConfiguration),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.name, name),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.quantity, quantity),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.pricingDate, pricingDate),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.product, product),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.uom, uom),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreatePositionParams.Member.priceUom, priceUom));
    }

    /**
     * Sets six members: name, description, contract type, activation date, priority and the
     * contract it is based on. priority is declared as a boxed Short, so null is an accepted
     * argument in Java.
     */
    public static CreateContractParams createContract(String name, String description, ContractType contractType, Date activeOn, Short priority, AbstractContract basedOn, boolean discountIsPercentage) {
        return Structures.create(CreateContractParams.class,
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.name, name),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.description, description),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.contractType, contractType),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.activeOn, activeOn),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.priority, priority),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateContractParams.Member.basedOn, basedOn));
    }

    /**
     * Puts the sales order under the basedOn member of the scheduled-order creator's recurring
     * parameters. The next two factories build the same one-member shape for the invoice creator's
     * recurring and partial parameters.
     */
    public static ScheduledOrderCreatorCreateRecurringParams createRecurringDispo(AcoSalesOrder basedOn) {
        return Structures.create(ScheduledOrderCreatorCreateRecurringParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.ScheduledOrderCreatorCreateRecurringParams.Member.basedOn, basedOn));
    }

    public static InvoiceCreatorCreateRecurringParams createRecurringInv(AcoSalesOrder basedOn) {
        return Structures.create(InvoiceCreatorCreateRecurringParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.InvoiceCreatorCreateRecurringParams.Member.basedOn, basedOn));
    }

    public static InvoiceCreatorCreatePartialParams createPartialInv(AcoSalesOrder basedOn) {
        return Structures.create(InvoiceCreatorCreatePartialParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.InvoiceCreatorCreatePartialParams.Member.basedOn, basedOn));
    }

    /**
     * Takes the header fields first and then the parties and tax group, and sets each argument
     * under the CreateSalesContractParams member of the same name, fourteen in all.
     * contractCurrency is a primitive short and always has a value, whereas priority and
     * paymentTerms are boxed Shorts that may be null.
     */
    public static CreateSalesContractParams createSalesContract(String name, String description, ContractType contractType, Date activeOn, Short priority, 
            Date pricingDate, short contractCurrency, Short paymentTerms,
            Account customer, Account salesRep, Account broker, Account supplier, SalesTaxTypeGroup salesTaxTypeGroup,
            AbstractContract basedOn) {

        return Structures.create(CreateSalesContractParams.class,
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.name, name),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.description, description),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.contractType, contractType),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.activeOn, activeOn),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.priority, priority),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.pricingDate, pricingDate),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.contractCurrency, contractCurrency),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.paymentTerms, paymentTerms),
        
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.customer, customer),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.salesRep, salesRep),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.broker, broker),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.supplier, supplier),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.salesTaxTypeGroup, salesTaxTypeGroup),
                Datatypes.member(org.melmetra.kernel.contract1.cci2.CreateSalesContractParams.Member.basedOn, basedOn)
        );
    }

    /**
     * Puts the contract under the onContract member of the reapply parameters.
     */
    public static AcoSalesContractCreatorReapplyParams reapply(AcoSalesContract onContract) {
        return Structures.create(AcoSalesContractCreatorReapplyParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorReapplyParams.Member.onContract, onContract));
    }

    /**
     * Puts the contract to copy from under the source member.
     */
    public static AcoSalesContractCreatorCopySalesContractParams copySalesContract(AcoSalesContract source) {
        return Structures.create(AcoSalesContractCreatorCopySalesContractParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorCopySalesContractParams.Member.source, source));
    }

    /**
     * Puts the order under the orderToAppend member of the invoice append parameters.
     */
    public static AcoInvoiceAppendParams append(AcoSalesOrder orderToAppend) {
        return Structures.create(AcoInvoiceAppendParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.AcoInvoiceAppendParams.Member.orderToAppend, orderToAppend));
    }

    /**
     * Sets the single when member; isAtHourlyRate and applyDailyWorktimeRule below build their
     * parameters the same way from one date.
     */
    public static DispoResourceGetWorkingDayParams getWorkingDay(Date when) {
        return Structures.create(DispoResourceGetWorkingDayParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceGetWorkingDayParams.Member.when, when));
    }

    /**
     * The month arrives as a full java.util.Date, and this method does not truncate it to a month
     * boundary.
     */
    public static DispoResourceBookTargetTimeParams bookTargetTime(Date month) {
        return Structures.create(DispoResourceBookTargetTimeParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceBookTargetTimeParams.Member.month, month));
    }

    public static DispoResourceIsAtHourlyRateParams isAtHourlyRate(Date when) {
        return Structures.create(DispoResourceIsAtHourlyRateParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceIsAtHourlyRateParams.Member.when, when));
    }

    public static DispoResourceApplyDailyWorktimeRuleParams applyDailyWorktimeRule(Date when) {
        return Structures.create(DispoResourceApplyDailyWorktimeRuleParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceApplyDailyWorktimeRuleParams.Member.when, when));
    }

    /**
     * Sets the two range ends under dateFrom and dateUntil; this method does not check that
     * dateFrom comes before dateUntil.
     */
    public static DispoResourceCalculateWorkingDaysParams calculateWorkingDays(Date dateFrom, Date dateUntil) {
        return Structures.create(DispoResourceCalculateWorkingDaysParams.class,
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceCalculateWorkingDaysParams.Member.dateFrom, dateFrom),
                Datatypes.member(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceCalculateWorkingDaysParams.Member.dateUntil, dateUntil));
    }

}
