/*
 * Builds a human-readable title for a model object, in a given language. getTitle asks
 * TitleTypeIndex for the number of the first type the object matches, starting at 0, and then
 * switches on that same number to build the text from the object's attributes. Many cases call
 * getTitle again on related objects, such as parents, accounts, documents, buildings and
 * contracts, so one title can contain several others. Helpers turn null and collection values into
 * text, look up language-specific names through the object's persistence manager, and fall back
 * through a fixed list of generic attributes. Callers choose how errors are handled: getTitle logs
 * the error and returns "#ERR (...)", while the account variant returns null.
 */
package net.welvobex.model.cci;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.jdo.JDOHelper;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;

import net.welvobex.base.WelvobexException;
import net.welvobex.base.codes.AccountState;
import net.welvobex.base.codes.AddressUsagePhoneNumber;
import net.welvobex.base.codes.Country;
import net.welvobex.base.codes.Language;
import net.welvobex.base.codes.MemberRole;
import net.welvobex.kernel.backend.Accounts;
import net.welvobex.kernel.backend.Addresses;
import net.welvobex.model.code1.cci.GTP;
import net.codecrete.qrbill.generator.Payments;

import org.melmetra.kernel.account1.cci2.MemberQuery;
import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.account1.jmi1.AccountAssignment;
import org.melmetra.kernel.account1.jmi1.AssignedAccountAssignment;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.account1.jmi1.Group;
import org.melmetra.kernel.account1.jmi1.LegalEntity;
import org.melmetra.kernel.account1.jmi1.Member;
import org.melmetra.kernel.account1.jmi1.PostalAddress;
import org.melmetra.kernel.activity1.jmi1.Activity;
import org.melmetra.kernel.activity1.jmi1.ActivityFilterGlobal;
import org.melmetra.kernel.activity1.jmi1.ActivityFilterGroup;
import org.melmetra.kernel.activity1.jmi1.ActivityFollowUp;
import org.melmetra.kernel.activity1.jmi1.ActivityGroup;
import org.melmetra.kernel.activity1.jmi1.ActivityGroupAssignment;
import org.melmetra.kernel.activity1.jmi1.ActivityLinkFrom;
import org.melmetra.kernel.activity1.jmi1.ActivityMilestone;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessState;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition;
import org.melmetra.kernel.activity1.jmi1.IncidentParty;
import org.melmetra.kernel.activity1.jmi1.MeetingParty;
import org.melmetra.kernel.address1.jmi1.Addressable;
import org.melmetra.kernel.address1.jmi1.EMailAddressable;
import org.melmetra.kernel.address1.jmi1.PhoneNumberAddressable;
import org.melmetra.kernel.address1.jmi1.PostalAddressable;
import org.melmetra.kernel.address1.jmi1.RoomAddressable;
import org.melmetra.kernel.address1.jmi1.WebAddressable;
import org.melmetra.kernel.base.jmi1.AuditEntry;
import org.melmetra.kernel.base.jmi1.Chart;
import org.melmetra.kernel.base.jmi1.Note;
import org.melmetra.kernel.building1.jmi1.AbstractBuildingUnit;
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
import org.melmetra.kernel.generic.cci2.DescriptionQuery;
import org.melmetra.kernel.generic.cci2.LocalizedFieldQuery;
import org.melmetra.kernel.generic.jmi1.CrxObject;
import org.melmetra.kernel.generic.jmi1.Description;
import org.melmetra.kernel.generic.jmi1.DescriptionContainer;
import org.melmetra.kernel.generic.jmi1.DocumentAttachment;
import org.melmetra.kernel.generic.jmi1.InvolvedObject;
import org.melmetra.kernel.generic.jmi1.LocalizedField;
import org.melmetra.kernel.generic.jmi1.LocalizedFieldContainer;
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
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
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
import org.openmdx.base.accessor.jmi.cci.RefObject_1_0;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.jmi1.BasicObject;
import org.openmdx.base.naming.Path;
import org.openmdx.kernel.log.SysLog;
import org.openmdx.lifestock.security.authentication1.jmi1.Certificate;

/**
 * All methods are static and the class keeps no fields. Every getTitle call builds its own
 * formatters, so calls made at the same time share nothing.
 */
class TitlesImpl {

    /**
     * Used with matches(), so the whole alias must be digits. "123" matches, while "12a" and the
     * empty string do not.
     */
    private static final Pattern BREED_NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * Any exception raised while building the title is logged, and the text "#ERR (message)" is
     * returned instead of the exception.
     */
    static String getTitle(RefObject_1_0 object, Language language) {
        return getTitle(object, language, false);
    }

    /**
     * A null account gives null here, where getTitle would give "NULL". Any exception caught
     * inside getTitle also gives null, because the flag passed is true.
     */
    static String getAccountTitleOrNull(Account object, Language language) {
        if (object == null) return null;
        return getTitle(object, language, true);
    }

    /**
     * Returns null when the classification cannot be read: the object is not found, or an
     * WelvobexException carries -34, -9 or 1004. Any other runtime exception is rethrown, unlike the
     * catch-all handling in getTitle.
     */
    static String getProductClassTitleOrNull(AcoProductClassification object) {
        // Boolean.TRUE.equals treats a null disabled flag as not disabled. Case 4 of getTitle
        // instead treats a failure to read the flag as disabled.
        if (object == null) return null;
        try {
            return productClassTitle(object, Boolean.TRUE.equals(object.isDisabled()));
        } catch (RuntimeException e) {
            if (e instanceof JDOObjectNotFoundException || WelvobexException.contains(e, -34) || WelvobexException.contains(e, -9) || WelvobexException.contains(e, 1004)) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Example: with alias "123" and name "Alpha", the result is "123 - Alpha", or "(123 - Alpha)"
     * when disabled. An alias such as "A1" is left out, giving "Alpha".
     */
    private static String productClassTitle(final AcoProductClassification object, final boolean isDisabled) {
        StringBuilder sb = new StringBuilder();
        if (isDisabled) sb.append('(');
        if (object.getAliasName() != null && BREED_NUMBER_PATTERN.matcher(object.getAliasName()).matches()) {
            sb.append(object.getAliasName()).append(" - ");
        }
        sb.append(object.getName());
        if (isDisabled) sb.append(')');
        return sb.toString();
    }

    private static String getTitle(RefObject_1_0 object, Language language, boolean nullOnRuntimeException) {
        // The persistence manager is used by cases that run queries or load objects by path, such
        // as 10, 11, 26, 49 and 73. DecimalFormat and SimpleDateFormat are not thread-safe, so new
        // instances are made on each call instead of being shared.
        PersistenceManager pm = JDOHelper.getPersistenceManager(object);
        // Prints 2 to 7 fraction digits with grouping. Using the default locale's symbols, 7.7
        // gives "7.70" and 1234.5 gives "1,234.50" in an English locale.
        DecimalFormat doubleNumberFormat = new DecimalFormat("###,###,###,##0.00#####");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            // The case labels below must match the numbers TitleTypeIndex returns; a mismatch
            // would cast the object to the wrong type. A result of -2 matches no case and falls
            // through to defaultTitle after the switch.
            switch (TitleTypeIndex.typeIndex(object, 0)) {
                // Reached only when the object is null.
                case -1: return "NULL";
                // Shows the product number, followed by the breed name in parentheses when a breed
                // is set.
                case 0: Animal Animal = (Animal) object;
                    if (Animal.getBreed() != null) return toPlain(Animal.getProductNumber())+" ("+Animal.getBreed().getName()+")";
                    else return toPlain(Animal.getProductNumber());
                case 1: return toPlain(((Lot) object).getName());
                case 2: return toPlain(((Nutrient) object).getName());
                case 3: return getLocalizedName(object, language, ((Product) object).getName());
                // Here a failure to read the disabled flag marks the class as disabled.
                // getProductClassTitleOrNull treats the same failure as an error instead.
                case 4: boolean isDisabled;
                    try {
                      if (((AcoProductClassification) object).isDisabled() != null && ((AcoProductClassification) object).isDisabled()) {
                        isDisabled = true;
                      } else {
                        isDisabled = false;
                      }
                    } catch (Exception e) {
                      isDisabled = true;
                    }
                    return productClassTitle((AcoProductClassification) object, isDisabled);
                case 5: return ((RelatedProduct) object).getProduct().getProductNumber();
                case 6: MediaContent mediaContent = (MediaContent) object;
                  // A version that is not blank takes priority. Otherwise the modification time is
                  // used, and "[*]" is shown when neither is set.
                  if (mediaContent.getVersion()!= null &&!mediaContent.getVersion().trim().isEmpty()) {
                      return mediaContent.getContentName()+"["+mediaContent.getVersion()+"]";
                  } else if (mediaContent.getModifiedAt() != null) { final var sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                      return mediaContent.getContentName()+ "[" + sdf.format(mediaContent.getModifiedAt()) + "]"; } else {
                      return mediaContent.getContentName()+"[*]";
                      }
                case 7: Building building = (Building) object;
                    // A disabled building is shown in parentheses.
                    if (building.isDisabled() != null && building.isDisabled()) return "("+building.getName()+")"; else return building.getName();
                case 8: LegalEntity legalEntity = (LegalEntity) object;
                      String fullNameLE = ((Account) object).getFullName();
                      // The disabled check comes before the ceased check, so a disabled account
                      // gets double parentheses even when it is also ceased. For "Acme", the
                      // results are "((Acme))" when disabled, "(Acme)" when ceased, and "Acme"
                      // otherwise.
                      if (((Account) object).isDisabled() != null && ((Account) object).isDisabled()) {
                          return "("+"(" + fullNameLE + ")"+")";
                        } else if (((Account) object).getAccountState() == AccountState.CEASED.code()) { return "(" + fullNameLE + ")"; } else { return fullNameLE; }
                // Uses the same parenthesis rules as LegalEntity, applied to the account's full
                // name.
                case 9: Contact contact = (Contact) object;
                    String fullName = ((Account) object).getFullName();
                  if (((Account) object).isDisabled() != null && ((Account) object).isDisabled()) {
                    return "("+"(" + fullName + ")"+")";
                  } else if (((Account) object).getAccountState() == AccountState.CEASED.code()) { return "(" + fullName + ")"; } else { return fullName; }
                case 10: Group group = (Group) object;
                    // Selects the group's members that hold the group-owner role.
                    MemberQuery groupOwnerQuery = (MemberQuery) pm.newQuery(Member.class);
                    groupOwnerQuery.thereExistsMemberRole().equalTo(MemberRole.GROUP_OWNER.code());
                    List<Member> groupOwners = group.getMember(groupOwnerQuery);
                    // Only the first owner is used. If that member has no account, the default
                    // title is used even when other owners have one.
                    if ((!groupOwners.isEmpty()) && (groupOwners.getFirst().getAccount() != null)) {
                        return group.getName() + " / " + groupOwners.getFirst().getAccount().getFullName();
                    } else {
                        return defaultTitle(object);
                    }
                case 11: PostalAddressable postalAddressable = (PostalAddressable) object;
                    StringBuilder postalAddress = new StringBuilder();

                    String separator = "";

                    // When explicit address lines exist, they replace the name line. They are
                    // joined with newlines, and the street and city lines follow.
                    if (!postalAddressable.getPostalAddressLine().isEmpty()) {
                      for (String line : postalAddressable.getPostalAddressLine()) {
                        postalAddress.append(separator + line);
                        separator = "\n";
                      }
                    } else {

                        // Takes the object two path segments above the address as its owner. Its
                        // first and last name, or its business name, becomes the first line.
                        BasicObject possibleContact = pm.getObjectById(BasicObject.class, postalAddressable.refGetPath().getParent().getParent());
                        if (possibleContact instanceof Contact) {
                          postalAddress.append(((Contact) possibleContact).getFirstName() + " " + ((Contact) possibleContact).getLastName());
                        } else if (possibleContact instanceof Business) {
                          postalAddress.append("" + ((Business) possibleContact).getName());
                        } else if (postalAddressable instanceof PostalAddress pA && pA.getUserString1() != null) {
                          Account relatedPA = (Account) pm.getObjectById(new Path(((PostalAddress) postalAddressable).getUserString1()).getParent().getParent());
                          if (relatedPA instanceof Contact) {
                            postalAddress.append(((Contact) relatedPA).getFirstName() + " " + ((Contact) relatedPA).getLastName());
                          } else if (relatedPA instanceof Business) {
                            postalAddress.append("" + ((Business) relatedPA).getName());
                          } else {
                            postalAddress.append(relatedPA.getFullName());
                          }
                        } else if (possibleContact instanceof Account) {
                          postalAddress.append("" + ((Account) possibleContact).getFullName());
                          }
                        // Set here so that the first street line goes on a new line below the
                        // name.
                        separator = "\n";
                      }

                    for (String line : postalAddressable.getPostalStreet()) {
                        postalAddress.append(separator + line);
                        separator = "\n";
                    }

                    // The last line is the country's two-letter code, the postal code and the
                    // city. Example: "Ann Lee\nMain 1\nXX-8000 Town", where XX stands for the
                    // country's alpha2 code.
                    Country country = Country.fromCode(postalAddressable.getPostalCountry());
                    postalAddress.append(separator + country.alpha2() + "-" + postalAddressable.getPostalCode() + " " + postalAddressable.getPostalCity());

                    return postalAddress.toString();
                case 12: PhoneNumberAddressable phoneNumberAddressable = ((PhoneNumberAddressable) object);
                     // A number whose usage includes the Skype code is not formatted as a phone
                     // number. The default title is used instead.
                     if (((Addressable)phoneNumberAddressable).getUsage().contains(AddressUsagePhoneNumber.SKYPE.code())) { return defaultTitle(object);}  else
                     if (phoneNumberAddressable.getPhoneNumberFull() != null) { return Addresses.phoneNumberToDisplay(phoneNumberAddressable.getPhoneNumberFull());} else { return defaultTitle(object); }
                case 13: var eMailAddressable = (EMailAddressable) object;
                    String emailAddress;
                    if (eMailAddressable.getEmailAddress() != null) {
                        emailAddress = eMailAddressable.getEmailAddress();
                    } else {
                        emailAddress = defaultTitle(object);
                    }
                    // The disabled check also applies to the default title that replaces a missing
                    // address, so that title can appear in parentheses too.
                    if ( ((CrxObject)eMailAddressable).isDisabled() != null && ((CrxObject)eMailAddressable).isDisabled()) {
                        return "("+emailAddress+")";
                    } else { return emailAddress;}
                case 14: var webAddressable = ((WebAddressable) object);
                    if (webAddressable.getWebUrl() != null) {
                        return webAddressable.getWebUrl();
                    }
                    else {
                        return defaultTitle(object);
                    }
                case 15: PaymentAddressable paymentAddressable = (PaymentAddressable) object;
                    StringBuilder displayNameBuilder = new StringBuilder();
                    if (paymentAddressable.getAccountNumber() != null) {
                            // A number matching the IBAN pattern gets a space before every fourth
                            // character. Example: "AB12CDEF3456" becomes "AB12 CDEF 3456". Any
                            // other number is shown unchanged.
                            if (Accounts.IBAN_NUMBER_PATTERN.matcher(paymentAddressable.getAccountNumber()).matches()) {
                                char[] iban = paymentAddressable.getAccountNumber().toCharArray();
                                for (int i = 0; i < iban.length; i++) {
                                    if (i > 0 && i % 4 == 0) {
                                        displayNameBuilder.append(' ');
                                    }
                                    displayNameBuilder.append(iban[i]);
                                }
                            } else {
                                displayNameBuilder.append(paymentAddressable.getAccountNumber());
                            }
                        } else {
                            // The reference number is used only when there is no account number.
                            // If both are null, the text starts empty.
                            if (paymentAddressable.getReferenceNumber() != null) {
                                        displayNameBuilder.append(paymentAddressable.getReferenceNumber());
                        }}
                        // The institution's name is added in brackets only when the institution is
                        // a Business.
                        if (paymentAddressable.getFinancialInstitution() != null && paymentAddressable.getFinancialInstitution() instanceof  Business) {
                            displayNameBuilder.append(" [").append(paymentAddressable.getFinancialInstitution().getName()).append("]");
                        }

                        return displayNameBuilder.toString();
                case 16: QrPaymentAddressable qrPaymentAddressable = (QrPaymentAddressable) object;
                    // The QR IBAN is formatted by the qrbill generator library, and the QR
                    // reference follows after " / ".
                    var qrIBAN = Payments.formatIBAN(qrPaymentAddressable.getQrIban());
                    return qrIBAN+" / "+qrPaymentAddressable.getQrBancReference();
                // userString0 takes priority over the coordinates. Otherwise the first coordinate
                // is shown, and "???" when there is none.
                case 17: GpsAddressable block = (GpsAddressable) object; if (((CrxObject) object).getUserString0() != null) {
                    return ((CrxObject) object).getUserString0();
                } else if (! block.getCoordinate().isEmpty()) {
                    return block.getCoordinate().getFirst();
                } else  return "???";
                case 18: EBillingAddressable eBilling = (EBillingAddressable) object;
                    return eBilling.getGlobalIdentificationSchema()+":"+eBilling.getGlobalIdentificationNumber();
                // Example: name "Protein" with unit name "g" gives "Protein [g]".
                case 19: NutrientComponentType nutrientComponentType = (NutrientComponentType) object;
                    if (nutrientComponentType.getContentUom() != null) return nutrientComponentType.getName()+" "+"["+nutrientComponentType.getContentUom().getName()+"]"; else return nutrientComponentType.getName();
                case 20: ActivityProcessTransition activityProcessTransition = (ActivityProcessTransition) object;
                    // getLocalizedDescription falls back to the stored description when no
                    // localized one exists. So the name is used only when both the localized and
                    // the stored description are missing.
                    String actProcessTransLocalizedDescription = getLocalizedDescription(object, language, activityProcessTransition.getDescription());
                    if (actProcessTransLocalizedDescription != null) {
                        return actProcessTransLocalizedDescription;
                    }
                    else {
                        return getLocalizedName(object, language, activityProcessTransition.getName());
                    }
                case 21: ActivityProcessState activityProcessState = (ActivityProcessState) object;
                    String actProcessStateLocalizedDescription = getLocalizedDescription(object, language, activityProcessState.getDescription());
                    if (actProcessStateLocalizedDescription != null) {
                        return actProcessStateLocalizedDescription;
                    }
                else {
                        return getLocalizedName(object, language, activityProcessState.getName());
                    }
                case 22: ActivityGroup activityGroup = (ActivityGroup) object;
                    String actMilestoneSuffix = "";
                    String actGroupTypeMarker = "";
                    // A group whose type is 100 gets a leading "*".
                    if (activityGroup.getActivityGroupType() == 100) {
                      actGroupTypeMarker = "*";
                    }
                    if (activityGroup instanceof ActivityMilestone) {
                        ActivityMilestone actMilestone = (ActivityMilestone) activityGroup;
                        // The year is added only when it differs from the current year. Both years
                        // are taken from the formatted text in the default time zone. Example:
                        // "Release (yyyy)" for a milestone scheduled in another year yyyy.
                        if (actMilestone.getScheduledDate() != null) {
                          DateFormat dfYear = new SimpleDateFormat("yyyy");
                          String currentYear = dfYear.format(new Date());
                          String actMilestoneDateYear = dfYear.format(actMilestone.getScheduledDate());
                        if (!currentYear.equals(actMilestoneDateYear)) {
                          actMilestoneSuffix = " ("+actMilestoneDateYear+ ")";
                        }
                       }
                    }
                    return actGroupTypeMarker+activityGroup.getName()+actMilestoneSuffix;
                case 23: Depot depot = (Depot) object;
                    return depot.getDepotNumber()+" - "+depot.getName();
                case 24: Certificate certificate = (Certificate) object;
                    var certificateSerialOrSubject = "";
                    StringBuilder certificateTitle;
                        // The serial number takes priority, shown as "S/N serial". The subject
                        // common name is used only when there is no serial number, shown as "CN
                        // name".
                        if (certificate.getSerialNumber() != null) {
                            certificateSerialOrSubject = certificate.getSerialNumber();
                            certificateTitle = new StringBuilder("S/N ");
                        } else {
                            certificateSerialOrSubject = certificate.getSubjectCN();
                            certificateTitle = new StringBuilder("CN ");
                        }
                    return certificateTitle.append(certificateSerialOrSubject).toString();
                // A room is titled by its building's title, through a recursive call. The default
                // title is used when no building is set.
                case 25: AbstractBuildingUnit buildingRoom = ((Room) object).getBuilding();
                    if (buildingRoom != null)  return getTitle(buildingRoom, language); else return defaultTitle(object);
                case 26: BuildingUnit buildingUnit = ((BuildingUnit) object);
                    // Collects the names from the unit upward through its parents. The loop below
                    // then reverses them so the outermost unit comes first.
                    List<String> buildingUnitTree = new ArrayList<String>();
                    buildingUnitTree.add(buildingUnit.getName());
                    BuildingUnit buildingParent = buildingUnit.getParent();
                    while (buildingParent != null) {
                      buildingUnitTree.add(buildingParent.getName());
                      buildingParent = buildingParent.getParent();
                    }
                    StringBuilder buildingUnitTreeString = new StringBuilder();
                    // The building is loaded from the grandparent of the unit's path. Example:
                    // building "B", unit "U2" and its parent "U1" give "B-U1-U2".
                    buildingUnitTreeString.append(pm.getObjectById(Building.class, buildingUnit.refGetPath().getParent().getParent()).getName());
                    for(int i = buildingUnitTree.size()-1; i>= 0; i--) {
                      buildingUnitTreeString.append("-" + buildingUnitTree.get(i));
                    }
                    return buildingUnitTreeString.toString();

                case 27: return ((DepotEntity) object).getName();
                case 28: ProductDepotPosition productDepotPosition = ((ProductDepotPosition) object);
                  // The parts are joined before toPlain runs, so a null name or number appears as
                  // the text "null".
                  return toPlain(productDepotPosition.getProduct().getName()+" - "+productDepotPosition.getProduct().getProductNumber());
                case 29: DepotPosition depotPosition = ((DepotPosition) object);
                  return depotPosition.getName();
                case 30: SalesContract salesContract = (SalesContract) object;
                    return salesContract.getContractNumber()+": "+salesContract.getName();
                case 31: SalesContractPosition salesContractPosition = (SalesContractPosition) object;
                    return salesContractPosition.getPositionNumber()+": "+salesContractPosition.getName();
                case 32: var salesTaxType = (SalesTaxType) object;
                    // Example: a localized name "VAT" with rate 7.7 gives "VAT 7.70 %".
                    return getLocalizedName(salesTaxType, language, salesTaxType.getName())+" "+doubleNumberFormat.format(salesTaxType.getRate())+" %";
                case 33: var prodTypeSet = (ProductConfigurationTypeSet) object;
                     return prodTypeSet.getName();
                case 34: ContractCreator contractCreator = (ContractCreator) object;
                    String contractCreatorText = "";
                    if (contractCreator.getDefaultType() != null) {
                      // Looks up the code short text for the default type's contract type, in the
                      // requested language, and puts it before the creator's name.
                      contractCreatorText = Segments.welvobex(pm).codes().getCdText(GTP.getCdText("org:melmetra:kernel:contract1:ContractType:contractType", contractCreator.getDefaultType().getContractType(), language.code())).getShortText() + ": " + contractCreator.getName();
                    } else {
                      contractCreatorText = contractCreator.getName();
                    }
                    // A disabled creator is shown in parentheses, including the contract-type
                    // prefix.
                    if (contractCreator.isDisabled() != null && contractCreator.isDisabled()) {
                      return "("+contractCreatorText+")";
                    } else {
                      return contractCreatorText;
                    }
                case 35: BillingRule billingRule = (BillingRule) object;
                    return billingRule.getRuleNumber()+" - "+billingRule.getName();
                case 36: return ((AcoContractType) object).getName();
                case 37: return ((AcoContractGroup) object).getName();
                case 38: return ((AssignedTrigger) object).getTriggerRef().getName();
                case 39: return ((AcoProductFilterGlobal) object).getName();
                case 40: return ((ActivityFilterGlobal) object).getName();
                case 41: return ((ActivityFilterGroup) object).getName();
                // A stock item is titled by its product's title.
                case 42: return getTitle(((StockItem) object).getProduct(), language);
                case 43: SalesTaxTypeGroup salesTaxTypeGroup = (SalesTaxTypeGroup) object;
                    String salesTaxTypeGroupLocalizedDescription = getLocalizedDescription(object, language, salesTaxTypeGroup.getDescription());
                    if (salesTaxTypeGroupLocalizedDescription != null) {
                        return salesTaxTypeGroupLocalizedDescription;
                    }
                    else {
                        return getLocalizedName(object, language, salesTaxTypeGroup.getName());
                    }
                case 44: return getLocalizedName(object, language, ((Uom) object).getName());
                case 45: ProductBasePrice productBasePrice = (ProductBasePrice) object;
                    try {
                      // If building the title with the currency fails, the fallback keeps the
                      // price and shows "N/A" in place of the currency.
                      return toPlain(productBasePrice.getPrice() == null ? "N/A" : doubleNumberFormat.format(productBasePrice.getPrice().doubleValue()))+toPlain(" ")+toPlain(productBasePrice.getPriceCurrency());
                    } catch ( Exception e){
                      return toPlain(productBasePrice.getPrice() == null ? "N/A" : doubleNumberFormat.format(productBasePrice.getPrice().doubleValue()))+toPlain(" N/A");
                    }
                case 46: return toPlain(((PriceListEntry) object).getProductName());
                case 47: return toPlain(((Account) object).getFullName());
                case 48: Activity activity = ((Activity) object);
                    // Only the activity number is trimmed. Example: " 42" with name "Call" gives
                    // "42: Call".
                    return toPlain(activity.getActivityNumber()).trim()+toPlain(": ")+toPlain(activity.getName());
                case 49:
                     ActivityFollowUp activityFollowUp = ((ActivityFollowUp) object);
                     Activity dependentActivity = null;
                      try {
                       // The activity that owns this follow-up sits two path segments above it.
                       dependentActivity = (Activity) pm.getObjectById(activityFollowUp.refGetPath().getParent().getParent());
                       // Reading the name makes a missing or unreadable activity fail inside this
                       // try block, not later on.
                       dependentActivity.getName();
                      } catch (Exception e) {
                        // an unreadable parent activity yields an empty title
                        dependentActivity = null;
                      }
                      // Example: the activity title "42: Call" and the follow-up title "Done" give
                      // "42: Call: Done".
                      return dependentActivity == null ? "" : getTitle(dependentActivity, language) + toPlain(": ")+toPlain(activityFollowUp.getTitle());
                case 50: ActivityGroupAssignment activityGroupAssignment = ((ActivityGroupAssignment) object);
                         return getTitle(activityGroupAssignment.getActivityGroup(), language);
                case 51: IncidentParty incidentParty = (IncidentParty) object;

                    String emailHintIncidentParty = incidentParty.getEmailHint();
                    var acc = incidentParty.getParty();
                    if (acc == null) {
                        return toPlain("Untitled");
                    }
                    // The party's title is followed by the email hint in parentheses when one is
                    // set.
                    return getTitle(acc, language) + (emailHintIncidentParty == null ? "" : toPlain(" (" + emailHintIncidentParty + ")"));
                case 52: MeetingParty meetingParty = (MeetingParty) object;
                    String emailHintMeetingParty = meetingParty.getEmailHint();
                    var acc2 = meetingParty.getParty();
                    if (acc2 == null) {
                        return toPlain("Untitled");
                    }
                    return getTitle(acc2, language) + (emailHintMeetingParty == null ? "" : toPlain(" (" + emailHintMeetingParty + ")"));
                case 53: AccountAddress accountAddress = (AccountAddress) object;
                    // The address is read through the reflective accessor, and its own title is
                    // used.
                    if (accountAddress.refGetValue("address") == null) {
                        return toPlain("Untitled");
                    } else  return getTitle((RefObject_1_0) accountAddress.refGetValue("address"), language);
                case 54: AbstractProduct abstractProduct = (AbstractProduct) object;
                    // The number is left out when it is null, empty or equal to the name.
                    // Otherwise the result is "name / number".
                    if (abstractProduct.getProductNumber() == null || abstractProduct.getProductNumber().isEmpty() || abstractProduct.getProductNumber().equals(abstractProduct.getName())) {
                      return toPlain(abstractProduct.getName());
                    }
                    else {
                      return toPlain(abstractProduct.getName())+toPlain(" / ")+toPlain(abstractProduct.getProductNumber());
                    }
                case 55: var roomAddressable = (RoomAddressable) object;
                    // When the object is also an Addressable with a building, the building's title
                    // is placed before the room number.
                    if (roomAddressable instanceof Addressable addr) {
                        var buildingUnit1 = addr.getBuilding();
                        if (buildingUnit1 == null) {
                            return toPlain(roomAddressable.getRoomNumber());
                        } else
                            return getTitle(buildingUnit1, language) + toPlain(" ") + toPlain(roomAddressable.getRoomNumber());
                    } else {
                        return toPlain(roomAddressable.getRoomNumber());
                    }
                case 56: Rating rating = (Rating) object;
                    // This case and the reflective cases that follow rely on toPlain, which turns
                    // null into "" and shows only the first element of a collection.
                    return toPlain(rating.refGetValue("ratingLevel"));
                case 57: CodeValueEntry codeValueEntry = (CodeValueEntry) object;
                    return toPlain(codeValueEntry.refGetValue("shortText"));
                case 58: Description description = (Description) object;
                    return toPlain(description.refGetValue("language"));
                case 59: var document = (Document) object;
                  // Tries the qualified name, then the name, then the document number, and uses
                  // the first one that is not null.
                  if (document.getQualifiedName() != null) {
                    return toPlain(document.getQualifiedName());
                  } else if (document.getName() != null) {
                    return toPlain(document.getName());
                    } else {
                      return toPlain(document.getDocumentNumber());
                    }
                case 60: DocumentAttachment documentAttachment = (DocumentAttachment) object;
                    // An empty or null name falls back to the attached document's title, or to
                    // "NA" when there is no document.
                    if ((documentAttachment.getName() == null) || documentAttachment.getName().isEmpty()) {
                        if (documentAttachment.getDocument() == null) {
                            return "NA";
                        } else {
                            return getTitle(documentAttachment.getDocument(), language);
                        }
                    } else {
                        return toPlain(documentAttachment.getName());
                    }
                case 61: Member member = (Member) object;
                    // A member without an account gives "Untitled". Otherwise the account's title
                    // is used.
                    if (member.refGetValue("account") == null) {
                        return toPlain("Untitled");
                    } else {
                        return getTitle((RefObject_1_0) member.refGetValue("account"), language);
                    }
                case 62: var userHome = (UserHome) object;
                    // The contact's title is followed by the last segment of the home's own path
                    // in parentheses.
                    return getTitle(userHome.getContact(), language) + toPlain(" (") + toPlain(userHome.refGetPath().getLastSegment().toString()) + toPlain(")");
                case 63: AuditEntry auditEntry = (AuditEntry) object;
                    Object createdAt = auditEntry.refGetValue("createdAt");
                    if (createdAt == null) {
                        return toPlain("Untitled");
                    } else {
                        // Example: a timestamp at 09:30:00 gives "yyyy-MM-dd 09:30:00", using that
                        // timestamp's date in the first part.
                        return toPlain(dateFormat.format(createdAt)) + toPlain(" ") + toPlain(timeFormat.format(createdAt));
                    }
                case 64: return toPlain(((Note) object).refGetValue("title"));
                case 65: return toPlain(((Chart) object).refGetValue("description"));
                case 66:
                  String qualifiedName = toPlain(((Element) object).refGetValue("qualifiedName"));
                  // Moves the part after the last colon to the front. Example: "org:pkg:Type"
                  // becomes "Type (org:pkg)". Names without a colon, or whose first colon is at
                  // index 0, are left as they are.
                  if (qualifiedName.indexOf(":") > 0) {
                    int pos = qualifiedName.lastIndexOf(":");
                    qualifiedName = qualifiedName.substring(pos + 1) + toPlain(" (") + qualifiedName.substring(0, pos) + toPlain(")");
                  }
                  return qualifiedName;
                case 67:
                  var depotContract = ((DepotContract) object);
                  // The depot holder number is preferred, and the name is used when there is none.
                  return toPlain(depotContract.getDepotHolderNumber() == null ? depotContract.getName() : depotContract.getDepotHolderNumber());
                case 68:
                    DepotReport depotReport = (DepotReport) object;
                    // The depot's title is followed by " / " and the report's name.
                    return getTitle(depotReport.getDepot(),language)+toPlain(" / ")+toPlain(depotReport.getName());
                case 69: DepotReportItemPosition depotReportItemPosition = ((DepotReportItemPosition) object);
                     return toPlain(depotReportItemPosition.getPositionName());
                case 70: SimpleEntry simpleEntry = (SimpleEntry) object;
                    return toPlain(simpleEntry.getEntryValue());
                case 71: Media media = (Media) object;
                    return toPlain(media.getContentName());
                case 72: ContractRole contractRole = (ContractRole) object;
                    // Joins three recursive titles: the contract, then the account, then the
                    // reference holder.
                    return getTitle(contractRole.getContract(), language)+toPlain(" / ")+
                           getTitle(contractRole.getAccount(), language)+toPlain(" / ")+
                           getTitle(contractRole.getContractReferenceHolder(), language);
                case 73: InvolvedObject involvedObject = (InvolvedObject) object;
                    // The owner of the involved-object entry sits two path segments above it. Its
                    // title becomes the key, and the involved object's title becomes the value.
                    RefObject_1_0 obj = (RefObject_1_0) pm.getObjectById(involvedObject.refGetPath().getParent().getParent());
                    String involvedObjectKey = getTitle(obj, language);
                    String involvedObjectValue = getTitle(involvedObject.getInvolved(), language);
                    return involvedObjectKey + toPlain(": ")+ involvedObjectValue;
                case 74: AccountAssignment accountAssignment = ((AccountAssignment) object);
                         return getTitle((accountAssignment.getAccount()), language);
                case 75: AssignedAccountAssignment assignedAccountAssignment = ((AssignedAccountAssignment) object);
                                        return getTitle((assignedAccountAssignment.getAccountAssignment()), language);
                case 76: AbstractPriceLevel abstractPriceLevel = ((AbstractPriceLevel) object);
                         return toPlain(abstractPriceLevel.getName());
                case 77: DocumentRevision documentRevision = ((DocumentRevision) object);
                                         return toPlain(documentRevision.getName());
                case 78: InventoryItem inventoryItem = (InventoryItem) object;
                         return toPlain(inventoryItem.getName());
                case 79:  ActivityLinkFrom activityLinkFrom = ((ActivityLinkFrom) object);
                          return toPlain(activityLinkFrom.getName())+toPlain(" (")+getTitle(activityLinkFrom.getLinkFrom(), language)+toPlain(")");
                case 80: DocumentFolder documentFolder = (DocumentFolder) object;
                         // A folder without a parent starts with "/". Example: folder "b" inside
                         // root folder "a" gives "/a/b".
                         return (documentFolder.getParent()==null? "" : getTitle(documentFolder.getParent(), language))+toPlain("/")+toPlain(documentFolder.getName());
                case 81: AggregatedDepotReportItem aggregatedDepotReportItem = ((AggregatedDepotReportItem) object);
                      return toPlain(aggregatedDepotReportItem.getPositionName());
                case 82: AbstractContract abstractContract = (AbstractContract) object;
                         return toPlain(abstractContract.getName());
                case 83: SingleBooking singleBooking = (SingleBooking) object;
                         return toPlain(singleBooking.getName());
                case 84: SimpleBooking simpleBooking = (SimpleBooking) object;
                         return toPlain(simpleBooking.getName());
                case 85: CompoundBooking compoundBooking = (CompoundBooking) object;
                         return toPlain(compoundBooking.getName());
                case 86: CrxObject co = (CrxObject) object;
                    // Any other CrxObject uses the default title, in parentheses when it is
                    // disabled.
                    if (co.isDisabled() != null && co.isDisabled()) {
                        return "("+defaultTitle(object)+")";
                    } else {
                        return defaultTitle(object);
                    }
            }
            // default
            return defaultTitle(object);
        } catch (Exception e) {
            // Catches every Exception, checked or not. The flag only decides whether null is
            // returned or the error is logged and "#ERR" text is returned.
            if (nullOnRuntimeException) {
              return null;
            }
            ServiceException e0 = new ServiceException(e);
            SysLog.warning(e0.getMessage(), e0.getCause());
            SysLog.warning("can not evaluate. object", object.refMofId());
            // The exception message is placed in the title itself. Example: "#ERR (message)".
            return "#ERR (" + e.getMessage() + ")";
        }
    }

    /**
     * Turns a value into display text. Null becomes "", and a collection with elements shows only
     * its first element.
     */
    private static String toPlain(Object source) {
        if (source == null) return "";
        else if (source instanceof Collection) {
          var list = (Collection<?>) source;
          if (!list.isEmpty()) {
            // Uses the collection's iteration order, so for a list this is the first element.
            return list.iterator().next().toString();
          }
        }
        // An empty collection falls through to here and shows its own toString, which is "[]" for
        // standard lists.
        return source.toString();
    }

    private static String getLocalizedName(Object object, Language language, String stdName) {
      // LocalizedFieldContainer is tested first. An object implementing both interfaces never has
      // its descriptions searched, and gets stdName when no localized field is found.
      if (object instanceof LocalizedFieldContainer) {
        LocalizedFieldContainer localizedFieldContainer = (LocalizedFieldContainer) object;
        PersistenceManager pm = JDOHelper.getPersistenceManager(object);
        LocalizedFieldQuery localizedFieldQuery = (LocalizedFieldQuery) pm.newQuery(LocalizedField.class);
        localizedFieldQuery.name().equalTo("name");
        localizedFieldQuery.locale().equalTo(language.code());
        // Asks for localized fields named "name" whose locale equals the language code. The first
        // result wins.
        List<LocalizedField> localizedFields = localizedFieldContainer.getLocalizedField(localizedFieldQuery);
        if (!localizedFields.isEmpty()) {
          return localizedFields.getFirst().getLocalizedValue();
        }
      } else if (object instanceof DescriptionContainer) {
        DescriptionContainer descriptionContainer = (DescriptionContainer) object;
        PersistenceManager pm = JDOHelper.getPersistenceManager(object);
        DescriptionQuery descriptionQuery = (DescriptionQuery) pm.newQuery(Description.class);
        descriptionQuery.language().equalTo(language.code());
        List<Description> descriptions = descriptionContainer.getAdditionalDescription(descriptionQuery);
        if (!descriptions.isEmpty()) {
          // The description text of the first additional description in the requested language is
          // used as the name.
          return descriptions.getFirst().getDescription();
        }
      }
      return stdName;
    }

    /**
     * Works like getLocalizedName, but looks up the field named "description", and for
     * descriptions takes the detailed text instead of the short one.
     */
    private static String getLocalizedDescription(Object object, Language language, String stdDescription) {
      if (object instanceof LocalizedFieldContainer) {
        LocalizedFieldContainer localizedFieldContainer = (LocalizedFieldContainer) object;
        PersistenceManager pm = JDOHelper.getPersistenceManager(object);
        LocalizedFieldQuery localizedFieldQuery = (LocalizedFieldQuery) pm.newQuery(LocalizedField.class);
        localizedFieldQuery.name().equalTo("description");
        localizedFieldQuery.locale().equalTo(language.code());
        List<LocalizedField> localizedFields = localizedFieldContainer.getLocalizedField(localizedFieldQuery);
        if (!localizedFields.isEmpty()) {
          return localizedFields.getFirst().getLocalizedValue();
        }
      } else if (object instanceof DescriptionContainer) {
        DescriptionContainer descriptionContainer = (DescriptionContainer) object;
        PersistenceManager pm = JDOHelper.getPersistenceManager(object);
        DescriptionQuery descriptionQuery = (DescriptionQuery) pm.newQuery(Description.class);
        descriptionQuery.language().equalTo(language.code());
        List<Description> descriptions = descriptionContainer.getAdditionalDescription(descriptionQuery);
        if (!descriptions.isEmpty()) {
          // Takes the detailed description, unlike getLocalizedName, which uses the short
          // description.
          return descriptions.getFirst().getDetailedDescription();
        }
      }
      return stdDescription;
    }


    /**
     * Tries the attributes fullName, title, name and description in that order, and returns the
     * first value that is not null.
     */
    private static String defaultTitle(RefObject_1_0 object) {
       for (String attrName : List.of("fullName", "title", "name", "description")) {
        try {
          // Reading an attribute the object does not have can throw. The exception is swallowed so
          // the next name is tried.
          Object raw = object.refGetValue(attrName);
          if (raw != null) {
            // For a collection that is not empty, its first element is shown. Any other value,
            // including an empty collection, uses its own toString.
            return raw instanceof Collection coll && !coll.isEmpty() ? coll.iterator().next().toString() : raw.toString();
          }
        } catch (Exception e) {
          // continue
        }
      }
      // When all four attributes are missing or null, the last segment of the object's path is
      // used, in its classic representation.
      return object.refGetPath().getLastSegment().toClassicRepresentation();
    }

}
