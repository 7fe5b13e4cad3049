/*
 * Finds which of a fixed, ordered list of 87 model types an object implements, and returns that
 * type's position in the list. The search can begin at any position and takes the first match from
 * there on, so a type's place in the list decides which number wins when an object implements
 * several of them. A null object gives -1, and an object that matches none of the listed types
 * gives -2. TitlesImpl.getTitle uses these numbers as its own case labels, so the order in both
 * switches has to stay the same.
 */
package net.welvobex.model.cci;

import java.util.Objects;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.account1.jmi1.AccountAssignment;
import org.melmetra.kernel.account1.jmi1.AssignedAccountAssignment;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.account1.jmi1.Group;
import org.melmetra.kernel.account1.jmi1.LegalEntity;
import org.melmetra.kernel.account1.jmi1.Member;
import org.melmetra.kernel.activity1.jmi1.Activity;
import org.melmetra.kernel.activity1.jmi1.ActivityFilterGlobal;
import org.melmetra.kernel.activity1.jmi1.ActivityFilterGroup;
import org.melmetra.kernel.activity1.jmi1.ActivityFollowUp;
import org.melmetra.kernel.activity1.jmi1.ActivityGroup;
import org.melmetra.kernel.activity1.jmi1.ActivityGroupAssignment;
import org.melmetra.kernel.activity1.jmi1.ActivityLinkFrom;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessState;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition;
import org.melmetra.kernel.activity1.jmi1.IncidentParty;
import org.melmetra.kernel.activity1.jmi1.MeetingParty;
import org.melmetra.kernel.address1.jmi1.EMailAddressable;
import org.melmetra.kernel.address1.jmi1.PhoneNumberAddressable;
import org.melmetra.kernel.address1.jmi1.PostalAddressable;
import org.melmetra.kernel.address1.jmi1.RoomAddressable;
import org.melmetra.kernel.address1.jmi1.WebAddressable;
import org.melmetra.kernel.base.jmi1.AuditEntry;
import org.melmetra.kernel.base.jmi1.Chart;
import org.melmetra.kernel.base.jmi1.Note;
import org.melmetra.kernel.building1.jmi1.Building;
import org.melmetra.kernel.building1.jmi1.BuildingUnit;
import org.melmetra.kernel.building1.jmi1.InventoryItem;
import org.melmetra.kernel.code1.jmi1.CodeValueEntry;
import org.melmetra.kernel.code1.jmi1.SimpleEntry;
import org.melmetra.kernel.contract1.jmi1.AbstractContract;
import org.melmetra.kernel.contract1.jmi1.AccountAddress;
import org.melmetra.kernel.contract1.jmi1.ContractCreator;
import org.melmetra.kernel.contract1.jmi1.ContractRole;
import org.melmetra.kernel.contract1.jmi1.SalesContract;
import org.melmetra.kernel.contract1.jmi1.SalesContractPosition;
import org.melmetra.kernel.depot1.jmi1.AggregatedDepotReportItem;
import org.melmetra.kernel.depot1.jmi1.CompoundBooking;
import org.melmetra.kernel.depot1.jmi1.Depot;
import org.melmetra.kernel.depot1.jmi1.DepotContract;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.kernel.depot1.jmi1.DepotPosition;
import org.melmetra.kernel.depot1.jmi1.DepotReport;
import org.melmetra.kernel.depot1.jmi1.DepotReportItemPosition;
import org.melmetra.kernel.depot1.jmi1.ProductDepotPosition;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;
import org.melmetra.kernel.depot1.jmi1.SingleBooking;
import org.melmetra.kernel.document1.jmi1.Document;
import org.melmetra.kernel.document1.jmi1.DocumentFolder;
import org.melmetra.kernel.document1.jmi1.DocumentRevision;
import org.melmetra.kernel.document1.jmi1.MediaContent;
import org.melmetra.kernel.generic.jmi1.CrxObject;
import org.melmetra.kernel.generic.jmi1.Description;
import org.melmetra.kernel.generic.jmi1.DocumentAttachment;
import org.melmetra.kernel.generic.jmi1.InvolvedObject;
import org.melmetra.kernel.generic.jmi1.Media;
import org.melmetra.kernel.generic.jmi1.Rating;
import org.melmetra.kernel.home1.jmi1.UserHome;
import org.melmetra.kernel.model1.jmi1.Element;
import org.melmetra.kernel.product1.jmi1.AbstractPriceLevel;
import org.melmetra.kernel.product1.jmi1.AbstractProduct;
import org.melmetra.kernel.product1.jmi1.PriceListEntry;
import org.melmetra.kernel.product1.jmi1.Product;
import org.melmetra.kernel.product1.jmi1.ProductBasePrice;
import org.melmetra.kernel.product1.jmi1.ProductConfigurationTypeSet;
import org.melmetra.kernel.product1.jmi1.RelatedProduct;
import org.melmetra.kernel.product1.jmi1.Room;
import org.melmetra.kernel.product1.jmi1.SalesTaxType;
import org.melmetra.kernel.product1.jmi1.SalesTaxTypeGroup;
import org.melmetra.kernel.uom1.jmi1.Uom;
import org.melmetra.lifestock.kernel.address1.jmi1.EBillingAddressable;
import org.melmetra.lifestock.kernel.address1.jmi1.GpsAddressable;
import org.melmetra.lifestock.kernel.address1.jmi1.PaymentAddressable;
import org.melmetra.lifestock.kernel.address1.jmi1.QrPaymentAddressable;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractType;
import org.melmetra.lifestock.kernel.contract1.jmi1.AssignedTrigger;
import org.melmetra.lifestock.kernel.contract1.jmi1.BillingRule;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductFilterGlobal;
import org.melmetra.lifestock.kernel.product1.jmi1.Animal;
import org.melmetra.lifestock.kernel.product1.jmi1.Lot;
import org.melmetra.lifestock.kernel.product1.jmi1.Nutrient;
import org.melmetra.lifestock.kernel.product1.jmi1.NutrientComponentType;
import org.melmetra.lifestock.kernel.product1.jmi1.StockItem;
import org.openmdx.lifestock.security.authentication1.jmi1.Certificate;

/**
 * Has no state. The order of the case labels is all of its logic, so inserting or moving a type
 * renumbers every later case, and the matching case in TitlesImpl.getTitle has to be renumbered
 * with it.
 */
public final class TitleTypeIndex {
    /**
     * Returns the number of the first case, at or after index, whose instanceof test passes. For
     * example, typeIndex(c, 0) with c a Contact that implements no earlier listed type runs cases
     * 0 to 8 without a match and returns 9 at case 9. Starting at index 10 skips the Contact test,
     * so the same object can only match a later type or give -2.
     */
    public static int typeIndex( Object t, int index ) {
        // Accepts 0 to 87 and throws IndexOutOfBoundsException for any other value. The check runs
        // before the null test, so a bad index fails even when t is null. Index 87 passes the
        // check but has no case label, so the switch is skipped and the result is -2.
        Objects.checkIndex (index, 88);
        // Null gets its own result, -1, separate from -2. This lets callers tell a missing object
        // apart from an object of an unlisted type.
        if (t == null) return -1;
        // No case ends in break or return when its test fails. Control therefore falls into the
        // next case, and every later test runs in order until one returns.
        switch (index) {
            // Animal is tested first. An object that is both an Animal and a Product or an
            // AbstractProduct gets 0, not 3 or 54.
            case 0: if (t instanceof Animal) return  0;
            case 1: if (t instanceof Lot) return  1;
            case 2: if (t instanceof Nutrient) return  2;
            // Product, at 3, is tested before AbstractProduct at 54. An object implementing both
            // gets 3.
            case 3: if (t instanceof Product) return  3;
            case 4: if (t instanceof AcoProductClassification) return  4;
            case 5: if (t instanceof RelatedProduct) return  5;
            case 6: if (t instanceof MediaContent) return  6;
            case 7: if (t instanceof Building) return  7;
            // LegalEntity and Contact, at 8 and 9, come long before Account at 47. An object that
            // is, for example, a Contact and also an Account gets 9.
            case 8: if (t instanceof LegalEntity) return  8;
            case 9: if (t instanceof Contact) return  9;
            case 10: if (t instanceof Group) return  10;
            // The addressable interfaces from 11 to 18 are tested in this order. An object
            // implementing several of them gets the lowest number, and RoomAddressable at 55 is
            // reached only when all of these failed.
            case 11: if (t instanceof PostalAddressable) return  11;
            case 12: if (t instanceof PhoneNumberAddressable) return  12;
            case 13: if (t instanceof EMailAddressable) return  13;
            case 14: if (t instanceof WebAddressable) return  14;
            case 15: if (t instanceof PaymentAddressable) return  15;
            case 16: if (t instanceof QrPaymentAddressable) return  16;
            case 17: if (t instanceof GpsAddressable) return  17;
            case 18: if (t instanceof EBillingAddressable) return  18;
            case 19: if (t instanceof NutrientComponentType) return  19;
            case 20: if (t instanceof ActivityProcessTransition) return  20;
            case 21: if (t instanceof ActivityProcessState) return  21;
            case 22: if (t instanceof ActivityGroup) return  22;
            case 23: if (t instanceof Depot) return  23;
            case 24: if (t instanceof Certificate) return  24;
            case 25: if (t instanceof Room) return  25;
            case 26: if (t instanceof BuildingUnit) return  26;
            case 27: if (t instanceof DepotEntity) return  27;
            // ProductDepotPosition, at 28, is tested just before DepotPosition at 29. An object
            // implementing both gets 28.
            case 28: if (t instanceof ProductDepotPosition) return  28;
            case 29: if (t instanceof DepotPosition) return  29;
            case 30: if (t instanceof SalesContract) return  30;
            case 31: if (t instanceof SalesContractPosition) return  31;
            case 32: if (t instanceof SalesTaxType) return  32;
            case 33: if (t instanceof ProductConfigurationTypeSet) return  33;
            case 34: if (t instanceof ContractCreator) return  34;
            case 35: if (t instanceof BillingRule) return  35;
            case 36: if (t instanceof AcoContractType) return  36;
            case 37: if (t instanceof AcoContractGroup) return  37;
            case 38: if (t instanceof AssignedTrigger) return  38;
            case 39: if (t instanceof AcoProductFilterGlobal) return  39;
            case 40: if (t instanceof ActivityFilterGlobal) return  40;
            case 41: if (t instanceof ActivityFilterGroup) return  41;
            case 42: if (t instanceof StockItem) return  42;
            case 43: if (t instanceof SalesTaxTypeGroup) return  43;
            case 44: if (t instanceof Uom) return  44;
            case 45: if (t instanceof ProductBasePrice) return  45;
            case 46: if (t instanceof PriceListEntry) return  46;
            // Account is reached only by objects that failed every earlier test, including
            // LegalEntity and Contact.
            case 47: if (t instanceof Account) return  47;
            case 48: if (t instanceof Activity) return  48;
            case 49: if (t instanceof ActivityFollowUp) return  49;
            case 50: if (t instanceof ActivityGroupAssignment) return  50;
            case 51: if (t instanceof IncidentParty) return  51;
            case 52: if (t instanceof MeetingParty) return  52;
            case 53: if (t instanceof AccountAddress) return  53;
            // AbstractProduct is reached only after Product and every other test from 0 to 53 has
            // failed.
            case 54: if (t instanceof AbstractProduct) return  54;
            case 55: if (t instanceof RoomAddressable) return  55;
            case 56: if (t instanceof Rating) return  56;
            case 57: if (t instanceof CodeValueEntry) return  57;
            case 58: if (t instanceof Description) return  58;
            case 59: if (t instanceof Document) return  59;
            case 60: if (t instanceof DocumentAttachment) return  60;
            case 61: if (t instanceof Member) return  61;
            case 62: if (t instanceof UserHome) return  62;
            case 63: if (t instanceof AuditEntry) return  63;
            case 64: if (t instanceof Note) return  64;
            case 65: if (t instanceof Chart) return  65;
            case 66: if (t instanceof Element) return  66;
            case 67: if (t instanceof DepotContract) return  67;
            case 68: if (t instanceof DepotReport) return  68;
            case 69: if (t instanceof DepotReportItemPosition) return  69;
            case 70: if (t instanceof SimpleEntry) return  70;
            case 71: if (t instanceof Media) return  71;
            case 72: if (t instanceof ContractRole) return  72;
            case 73: if (t instanceof InvolvedObject) return  73;
            case 74: if (t instanceof AccountAssignment) return  74;
            case 75: if (t instanceof AssignedAccountAssignment) return  75;
            case 76: if (t instanceof AbstractPriceLevel) return  76;
            case 77: if (t instanceof DocumentRevision) return  77;
            case 78: if (t instanceof InventoryItem) return  78;
            case 79: if (t instanceof ActivityLinkFrom) return  79;
            case 80: if (t instanceof DocumentFolder) return  80;
            case 81: if (t instanceof AggregatedDepotReportItem) return  81;
            case 82: if (t instanceof AbstractContract) return  82;
            case 83: if (t instanceof SingleBooking) return  83;
            case 84: if (t instanceof SimpleBooking) return  84;
            case 85: if (t instanceof CompoundBooking) return  85;
            // CrxObject is the last test. It is reached only when all 86 earlier tests failed, or
            // when the start index is 86.
            case 86: if (t instanceof CrxObject) return  86;
        }
        // Reached when the last test fails, or directly for index 87. TitlesImpl.getTitle has no
        // case for -2, so such objects fall to its default title.
        return -2;
    }
}
