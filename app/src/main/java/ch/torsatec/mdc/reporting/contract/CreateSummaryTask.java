/*
 * Builds a printable HTML summary of one contract on a background thread and returns it as the
 * task's result. doInBackground loads the contract, the business data and the positions, then
 * appends these in order: the supplier and customer block, the order and third-party details, a
 * title chosen by report type, the header configuration, the comment, one block of rows per
 * position, the totals and a footer. printConfig renders configuration values as table rows in
 * priority order, and cleanHtml turns free text into HTML without its outer paragraph, so it fits
 * inside cells and paragraphs of the summary.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannedString;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ReportType;

public class CreateSummaryTask extends AsyncTask<Uri, Void, String> {

    /**
     * Label cell with left padding, so detail labels sit indented below the bold position name.
     */
    private static final String TDI = "<td style=\"padding-left:6px;\">";
    private static final String TDR = "<td align=\"right\">";
    private static final DateFormat DATE_FMT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Up to two fraction digits with grouping in the default locale, e.g. 1234.5 gives "1,234.5"
     * and 3.0 gives "3".
     */
    private static final NumberFormat DECIMAL_FMT = new DecimalFormat("###,###,##0.##");
    /**
     * Always two fraction digits, e.g. 12.5 gives "12.50"; used for every money amount.
     */
    private static final NumberFormat PRICE_FMT = new DecimalFormat("###,###,##0.00");
    /**
     * No fraction digits, e.g. 1234 gives "1,234"; used for INTEGER configuration values.
     */
    private static final NumberFormat INTEGER_FMT = new DecimalFormat("###,###,##0");
    private static final DateFormat DATETIME_FMT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Matches only a string that is a single paragraph element on one line, with optional
     * surrounding whitespace; group 1 is the part cleanHtml keeps. Since '.' does not match line
     * breaks, output spanning several lines never matches.
     */
    private static final Pattern PARAGRAPH_PATTERN = Pattern.compile("^\\s*\\<p.*\\>(.*)\\</p\\>\\s*$");

    /**
     * Source of string resources, preferences and contact and product lookups for both the
     * background work and printConfig.
     */
    private final Context context;

    CreateSummaryTask(Context context) {
        this.context = context;
    }

    /**
     * Reads only params[0], the contract URI; further URIs are ignored. Returns the complete HTML
     * document as a single string.
     */
    @Override
    protected String doInBackground(Uri... params) {
        // The contract type taken from this data decides the title, whether price and total rows
        // appear and which configuration values are hidden.
        LoadContractTask.ContractData contractData = LoadContractTask.getContractData(params[0], context);
        ContractTypeData contractType = contractData.getContractType();
        LoadBusinessTask.BusinessData businessData = LoadBusinessTask.getBusinessData(context);

        StringBuilder text = new StringBuilder();

        // The document is HTML 4.01 strict with a UTF-8 meta tag, so non-ASCII resource strings
        // display correctly.
        text.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
        text.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body>");
        text.append("<table><tr><td>");
        text.append(context.getString(R.string.label_supplier)).append("</td>");
        text.append("<td><b>");
        text.append(businessData.getName()).append("</b></td></tr>");
        text.append("<tr><td/><td>");
        
        // sep is empty for the first line and "<br>" afterwards, so lines are joined without a
        // leading break, e.g. "A\nB" becomes "A<br>B".
        String sep = "";
        String[] addressLines = businessData.getAddress().split("\\n");
        for (String line : addressLines) {
            text.append(sep  + line);
            sep = "<br>";
        }
        text.append("</td></tr>");
        // reporter
        if (contractData.getReporterId() != null) {
            text.append("<tr><td/><td><b>");
            text.append(contractData.getReporterName()).append("</b></td></tr>");
        }
        // resource
        if (contractData.getResourceId() != null) {
            text.append("<tr><td/><td>");
            text.append(contractData.getResourceName()).append("</td></tr>");
        }
        // customer
        text.append("<tr><td>&nbsp;</td></tr><tr><td>").append(context.getString(R.string.label_customer));
        text.append("</td><td><b>");
        text.append(contractData.getPartnerName()).append("</b></td></tr>");
        text.append("<tr><td/><td>");
        sep = "";
        // The customer's postal address is looked up by partner id and split into lines the same
        // way as the supplier address.
        String[] lines = ContactHelper.getPostalAddress(contractData.getPartnerId(), context).split("\n");
        for (String line : lines) {
            text.append(sep + line);
            sep = "<br>";
        }
        text.append("</td></tr>");
        text.append("<tr><td>&nbsp;</td></tr>");
        if (contractData.getOrderName() != null) {
            text.append("<tr><td>").append(context.getString(R.string.label_order)).append("</td>");
            text.append("<td><b>").append(contractData.getOrderName()).append("</b></td></tr>");
        }
        if (contractData.getOrderCustomerRef() != null) {
            text.append("<tr><td>").append(context.getString(R.string.label_customer_reference)).append("</td>");
            text.append("<td><b>").append(contractData.getOrderCustomerRef()).append("</b></td></tr>");
        }
        // Dritter
        if (contractData.getCarrierId() != null) {
            text.append("<tr><td>");
            text.append(contractData.getContractType().getThirdPartyLabel()).append("</td>");
            text.append("<td>").append(contractData.getCarrierName()).append("</td></tr>");
            text.append("<tr><td/><td>");
            sep = "";
            lines = ContactHelper.getPostalAddress(contractData.getCarrierId(), context).split("\n");
            for (String line : lines) {
                text.append(sep + line);
                sep = "<br>";
            }
            text.append("</td></tr>");
        }
        // Bezugsprodukt
        if (contractData.getRelatedProductId() != null) {
            text.append("<tr><td>");
            text.append(context.getString(R.string.label_relatedproduct)).append("</td>");
            text.append("<td>").append(contractData.getRelatedProductName()).append("</td></tr>");
        }
        text.append("</table>");
        // Überschrift
        text.append("<h2>");
        // Title choice: loading report types get the loading title and unloading types the
        // unloading title. Any other report type gets delivery slip, invoice or customer credit by
        // contract type; other contract types get no title text, and the heading holds only the
        // date.
        if (contractType.getReportType() != ReportType.TRANSPORTATION_LOAD
                && contractType.getReportType() != ReportType.SCHEDULED_TRANSPORTATION_LOAD) {
            if (contractType.getReportType() != ReportType.TRANSPORTATION_UNLOAD
                    && contractType.getReportType() != ReportType.SCHEDULED_TRANSPORTATION_UNLOAD) {
                switch (contractType.getContractTypeType()) {
                    case DELIVERY_ADVICE:
                        text.append(context.getString(R.string.title_delivery_slip));
                        break;
                    case INVOICE:
                        text.append(context.getString(R.string.title_invoice));
                        break;
                    case CREDIT_CUSTOMER:
                        text.append(context.getString(R.string.title_credit_customer));
                        break;
                    default:
                        break;
                }
            } else {
                // Transportauftrag
                text.append(context.getString(R.string.title_transportation_unloading));
            }
        } else {
            // Transportauftrag
            text.append(context.getString(R.string.title_transportation_loading));
        }
        // The contract date follows the title after a space, formatted as a medium date.
        text.append(" " + DATE_FMT.format(contractData.getContractDate()));
        text.append("</h2>");
        // Header config
        if (contractData.getConfigValues().getAll().length > 0) {
            text.append("<table>");
            printConfig(text, contractData.getConfigValues().getAll(),
                    contractData.getContractType().getReportType());
            text.append("</table>");
        }
        // Kommentar
        if (contractData.getComment() != null) {
            // The comment goes through cleanHtml so its markup characters are escaped and its own
            // paragraph wrapper is not nested inside this one.
            text.append("<p>");
            text.append(cleanHtml(contractData.getComment()));
            text.append("</p>");
        }
        // Positionen
        LoadPositionTask.PositionData[] positions = LoadPositionTask.getPositions(contractData.getContractUri(), context);
        text.append("<table>");
        for (LoadPositionTask.PositionData position : positions) {
            // A position's own unit price wins unless it is null or zero, e.g. 0.0 on the position
            // and 12.5 on the product gives 12.5.
            Double price = (position.getPricePerUnit() != null
                    && position.getPricePerUnit() != 0.0
                    ? position.getPricePerUnit() : position.getProduct().getPricePerUnit());
            double gesamtpreis = 0;
            if (position.getQuantity() != null &&
                    price != null && price != 0.0) {
                gesamtpreis = position.getQuantity() * price;
            }

            text.append("<tr>");
            text.append("<td><b>" + position.getName() + "</b></td>");
            // Quantity and unit of measure cells are written only when the position has a
            // quantity.
            if (position.getQuantity() != null) {
                text.append("<td align=\"right\">" + DECIMAL_FMT.format(position.getQuantity()) + "</td>");
                text.append("<td>" + position.getUom() + "</td>");
                text.append("</tr>");
            }
            // The product's external description is shown only when its trimmed length exceeds one
            // character, so blank or one-character texts are skipped.
            if (position.getProduct().getDescriptionExternal() != null &&
                    position.getProduct().getDescriptionExternal().trim().length() > 1) {
                text.append("<tr><td/><td colspan=\"3\">" +
                        cleanHtml(position.getProduct().getDescriptionExternal())
                        + "</td>");
                text.append("</tr>");
            }
            // The PRICE configuration entry is used only when the contract type has no calculation
            // rule, to decide whether a unit price row is shown.
            ConfigData priceConfig = position.getConfigValues().getWithEditor(ConfigEditor.PRICE);

            // Reihenfolge: Menge, Einheit, Preis, Preiseinheit, MWSt, Total.
            if (contractType.getCalculationRule() != CalcRule.NO_RULE) {
                // With a calculation rule, each position gets three rows in this order: unit price
                // (the fallback price chosen above), sales tax rate in percent and the position
                // amount. The amount comes from the position data and is not computed here.
                text.append("<tr>");
                text.append(TDI + context.getString(R.string.label_price_per_unit) + "</td>");
                text.append(TDR + PRICE_FMT.format(price) + "</td>");
                text.append("<td>" + Preferences.getCurrency(context).getCurrencyCode()
                        + "/" + position.getUom() + "</td>");
                // MWSt
                text.append("</tr><tr>");
                text.append(TDI + context.getString(R.string.label_salesTaxRate) + "</td>");
                text.append(TDR + DECIMAL_FMT.format(position.getProduct().getSalesTaxRate()) + "</td>");
                text.append("<td>%</td>");
                // Gesamtpreis der Position
                text.append("</tr><tr>");
                text.append(TDI + context.getString(R.string.label_amount) + "</td>");
                text.append(TDR + PRICE_FMT.format(position.getAmount()) + "</td>");
                text.append("<td>" + Preferences.getCurrency(context).getCurrencyCode() + "</td>");
                text.append("</tr>");
            } else if (priceConfig != null && priceConfig.getNeed(contractType.getReportType()) != Need.HIDDEN &&
                    position.getPricePerUnit() != null) {
                // Without a calculation rule, a unit price row appears only if a PRICE entry
                // exists, it is not hidden for this report type, and the position has its own
                // price. That price is printed as stored, with no fallback to the product price.
                text.append("<tr>");
                text.append(TDI + context.getString(R.string.label_price_per_unit) + "</td>");
                text.append(TDR + PRICE_FMT.format(position.getPricePerUnit()) + "</td>");
                text.append("<td>" + Preferences.getCurrency(context).getCurrencyCode()
                        + "/" + position.getUom() + "</td>");
                text.append("</tr>");
            }

            // Position configuration rows come after the price rows and use the same filtering and
            // ordering as the header configuration.
            printConfig(text, position.getConfigValues().getAll(), contractData.getContractType().getReportType());
            if (position.getAssignedEan() != null) {
                text.append("<tr>");
                text.append(TDI + context.getString(R.string.label_ean) + "</td>");
                text.append("<td>" + position.getAssignedEan() + "</td>");
                text.append("</tr>");
            }
            if (position.getLocation() != null) {
                text.append("<tr>");
                text.append(TDI + context.getString(R.string.label_location) + "</td>");
                text.append("<td>" + position.getLocationName() + "</td>");
                text.append("</tr>");
            }
        }
        text.append("</table>");
        // Summe
        if (contractType.getCalculationRule() != CalcRule.NO_RULE) {
            // The totals table appears only with a calculation rule; both totals are taken from
            // the contract data rather than summed from the rows above.
            text.append("<table>");
            text.append("<tr>");
            text.append("<td><b>" + context.getString(R.string.label_totalAmount) + "</b></td>");
            text.append("<td align=\"right\"><b>" + PRICE_FMT.format(contractData.getTotalBaseAmount()) + " "
                    + Preferences.getCurrency(context).getCurrencyCode() + "</b></td>");
            text.append("</tr><tr>");
            text.append("<td>" + context.getString(R.string.label_totalAmountIncludingTax) + "</td>");
            text.append("<td align=\"right\">" + PRICE_FMT.format(contractData.getTotalAmountIncludingTax()) + " "
                    + Preferences.getCurrency(context).getCurrencyCode() + "</td>");
            // MWst-Nummer der Firma
            text.append("</tr><tr>");
            text.append("<td>" + context.getString(R.string.label_vat_number) + "</td>");
            // A fixed placeholder is printed when the business has no VAT number, so the row is
            // never empty.
            text.append("<td>" + (businessData.getVatNumber() != null ? businessData.getVatNumber() : "MWST ???????") + "</td>");
            text.append("</tr>");
            text.append("</table>");
        }

        // Footer
        text.append("<p>" + context.getString(R.string.printing_footer) + "</p>");
        text.append("</body>");
        text.append("</html>");

        return text.toString();
    }

    /**
     * Sorts a clone, so the caller's array keeps its order, in ascending priority. Arrays.sort on
     * objects is stable, so entries with equal priority keep their relative order. An entry is
     * skipped when it is hidden for the report type, has no value or uses the TEXT_PRIVATE editor.
     * The label falls back to the configuration type when no label is set.
     */
    private void printConfig(StringBuilder sb, ConfigData[] configData,
            ReportType reportType) {
        configData = configData.clone();
        Arrays.sort(configData, new Comparator<ConfigData>() {
            @Override
            public int compare(ConfigData lhs, ConfigData rhs) {
                return Short.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
            }
        });
        for (ConfigData cd : configData) {
            if (cd.getNeed(reportType) != Need.HIDDEN && cd.getValue() != null &&
                    cd.getConfigEditor() != ConfigEditor.TEXT_PRIVATE) {
                sb.append("<tr>");
                sb.append(TDI + (cd.getLabel() != null ? cd.getLabel() : cd.getConfigType()) + "</td>");
                // With a value map, the shown text is the key whose mapped value equals the
                // current value, e.g. {"Small"=1, "Large"=2} with value 2 shows "Large". "?" is
                // shown when nothing matches, and no unit cell is added.
                if (cd.hasValueMap()) {
                    String v = "?";
                    for (Map.Entry<String,Object> e : cd.getValueMap().entrySet()) {
                        if (e.getValue().equals(cd.getValue())) {
                            v = e.getKey();
                            break;
                        }
                    }
                    sb.append("<td>" + v + "</td>");
                } else {
                    switch (cd.getDataType()) {
                        case BOOLEAN:
                            sb.append("<td>" + context.getString(((Boolean) cd.getValue() ? R.string.yes :
                                    R.string.no)) + "</td>");
                            break;
                        case DATETIME:
                            // A value at exactly midnight, down to the millisecond in the default
                            // time zone, is shown as a date only. Any other time, e.g. 00:00:01,
                            // is shown with date and time.
                            Date date = (Date) cd.getValue();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0
                                    && cal.get(Calendar.SECOND) == 0 && cal.get(Calendar.MILLISECOND) == 0) {
                                sb.append("<td>" + DATE_FMT.format(date) + "</td>");
                            } else {
                                sb.append("<td>" + DATETIME_FMT.format(date) + "</td>");
                            }
                            break;
                        case DECIMAL:
                            sb.append(TDR + DECIMAL_FMT.format(cd.getValue()) + "</td>");
                            break;
                        case INTEGER:
                            sb.append(TDR + INTEGER_FMT.format(cd.getValue()) + "</td>");
                            break;
                        case STRING:
                            // String values are trimmed first, because for the EMPLOYEE and
                            // LOCATION editors the value is an id that is resolved to a display
                            // name. Other strings are escaped through cleanHtml.
                            String v = ((String) cd.getValue()).trim();
                            if (cd.getConfigEditor() == ConfigEditor.EMPLOYEE) {
                                sb.append("<td colspan=\"2\">" + ContactHelper.getDisplayName(v, context) + "</td>");
                            } else if (cd.getConfigEditor() == ConfigEditor.LOCATION) {
                                sb.append("<td colspan=\"2\">" + Products.getLocationName(v, context) + "</td>");
                            } else {
                                sb.append("<td colspan=\"2\">" + cleanHtml(v) + "</td>");
                            }
                            break;
                        default:
                            // Unhandled data types still get an empty cell so the row keeps its
                            // label column.
                            sb.append("<td/>");
                            break;
                    }
                    // The unit cell follows the value for all non-mapped types, e.g. a DECIMAL 2.5
                    // with unit "kg" gives "2.5" and "kg".
                    if (cd.getUom() != null) {
                        sb.append("<td>" + cd.getUom() + "</td>");
                    }
                }
                sb.append("</tr>");
            }
        }
    }

    // Remove <p> and </p>
    private static String cleanHtml(String s) {
        // The plain string is wrapped in a SpannedString without spans, so Html.toHtml only
        // escapes markup characters such as '<' and '&' and wraps the text in a paragraph element.
        // The matcher then removes that wrapper; if the output does not match, for example because
        // it spans several lines, it is returned as is.
        SpannedString spanned = new SpannedString(s);
        String s2 = Html.toHtml(spanned);
        Matcher matcher = PARAGRAPH_PATTERN.matcher(s2);
        if (matcher.matches()) {
            s2 = matcher.group(1);
        }
        return s2;
    }
}
