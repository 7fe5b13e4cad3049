/*
 * Prints a receipt for one contract on a Star printer in the background. It returns 0 on success,
 * or a message resource id that onPostExecute shows in an error dialog. doInBackground loads the
 * contract, business and position data, then opens the printer from the configured device. It
 * writes the logo, reporter, partner address, title, one line per position, a net total, per-rate
 * VAT lines, the grand total, VAT number and footer, in that order. fill and repeatSpaces pad
 * formatted numbers so their decimal separators line up in the tab columns.
 */
package ch.torsatec.mdc.reporting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.printing.StarPrinter;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PrintReceiptTask extends AsyncTask<Uri, Void, Integer>
{
    /**
     * Default-locale symbols. fill looks for this decimal separator, which matches the output of
     * the DecimalFormat fields below because they also use the default locale.
     */
    private static final DecimalFormatSymbols DECIMAL_SYMBOLS = new DecimalFormatSymbols();
    private static final DateFormat DATE_FMT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Up to two decimals with trailing zeros dropped, so 1.5 stays 1.5 and 2.0 prints as 2. It is
     * used for quantities and tax rates.
     */
    private static final NumberFormat DECIMAL_FMT = new DecimalFormat("###,###,##0.##");
    /**
     * Always two decimals, so 12.5 prints as 12.50 with '.' as separator. It is used for prices,
     * line amounts and totals.
     */
    private static final NumberFormat PRICE_FMT = new DecimalFormat("###,###,##0.00");
    private static final NumberFormat INTEGER_FMT = new DecimalFormat("###,###,##0");
    private static final DateFormat DATETIME_FMT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private static  final String TAG = PrintReceiptTask.class.getSimpleName();

    /**
     * Supplies resources, the content resolver and preferences during printing, and the dialog
     * builder in onPostExecute.
     */
    private final Context context;

    public PrintReceiptTask(Context context)
    {
        this.context = context;
    }

    /**
     * Only uris[0], the contract Uri, is read. The result is 0 once the footer is sent and the
     * printer closed; otherwise it is the message id carried by a PrinterException.
     */
    @Override
    protected Integer doInBackground(Uri... uris)
    {
        Uri contractUri = uris[0];
        LoadContractTask.ContractData contractData = LoadContractTask.getContractData(contractUri, context);

        final String currency = "CHF";

        contractData.getContractType();

        LoadBusinessTask.BusinessData businessData = LoadBusinessTask.getBusinessData(context);
        // The logo is read from the business row's Uri, built by appending the business id to the
        // business content Uri.
        Uri businessUri = Uri.withAppendedPath(Configuration.Business.CONTENT_URI, businessData.getId());

        final StarPrinter printer = new StarPrinter();
        try
        {
            // open and initPrinter come before any output is written; the device name comes from
            // preferences.
            printer.open(Preferences.getPrintingDevice(context));
            printer.initPrinter();

            InputStream logoStream = null;
            try
            {
                // If the resolver throws FileNotFoundException, the logo is skipped and printing
                // goes on; a null stream leaves nothing to close.
                logoStream = context.getContentResolver().openInputStream(businessUri);
                printer.printBitmap(logoStream);
            }
            catch (FileNotFoundException e)
            {
                //do nothing
            }
            finally
            {
                if (logoStream != null)
                {
                    try
                    {
                        logoStream.close();
                    }
                    catch (IOException e)
                    {
                        // A failed close is only logged, so the receipt still prints.
                        AcoLog.w(TAG, "could not close logo stream", e);
                    }
                }
            }

            // A single tab stop at 16 indents the resource name and, further down, the partner
            // name and address lines.
            printer.setTabs(new int[] { 16 });

            if (contractData.getReporterId() != null)
            {
                printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
                printer.println(context.getString(R.string.invoice_reporter) + ": " + contractData.getReporterName());
            }
            if (contractData.getResourceId() != null)
            {
                printer.println("\t" + contractData.getResourceName());
            }
            printer.println("");

            printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

            // The tab is sent in medium font before switching to large bold, so the partner name
            // starts at the same stop as the address lines.
            printer.print("\t");
            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
            printer.println(contractData.getPartnerName());

            printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

            String address = ContactHelper.getPostalAddress(contractData.getPartnerId(), context);
            // Each line of the postal address is printed on its own line behind a tab; an address
            // without line breaks gives one line.
            String[] addressLines = address.split("\n");
            for (String addressLine : addressLines)
            {
                printer.println("\t" + addressLine);
            }
            printer.println("");

            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
            {
                // Only INVOICE and CREDIT_CUSTOMER print a title; any other contract type leaves
                // just the date on this line.
                switch (contractData.getContractType().getContractTypeType())
                {
                    case INVOICE:
                        printer.print(context.getString(R.string.title_invoice));
                        break;

                    case CREDIT_CUSTOMER:
                        printer.print(context.getString(R.string.title_credit_customer));
                        break;
                }
            }
            printer.println(" " + DATE_FMT.format(contractData.getContractDate()));

            printer.println("");
            // The comment and its trailing blank line are printed only when the comment is not
            // null.
            if (contractData.getComment() != null)
            {
                printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
                printer.println(contractData.getComment());
                printer.println("");
            }

            LoadPositionTask.PositionData[] positions = LoadPositionTask.getPositions(contractData.getContractUri(), context);

            // All three maps are keyed by sales tax rate. TreeMap keeps the rates ascending, which
            // fixes both the letter codes and the order of the VAT lines.
            Map<Double, Double> vatSums = new TreeMap<>();
            Map<Double, Double> baseSums = new TreeMap<>();
            Map<Double, Integer> taxRates = new TreeMap<>();

            // This first pass only collects the distinct rates; the loop below replaces the null
            // values.
            for (LoadPositionTask.PositionData position : positions)
            {
                taxRates.put(position.getProduct().getSalesTaxRate(), null);
            }

            // Codes start at 65 and rise by one per rate in ascending order, so cast to char they
            // print as A, B, C and so on; rates 2.6 and 8.1 would get A and B. Replacing the value
            // of an existing key is not a structural change, so put inside the keySet iteration
            // does not throw ConcurrentModificationException.
            int c = 65;
            for (Iterator<Double> it = taxRates.keySet().iterator(); it.hasNext(); c++)
            {
                taxRates.put(it.next(), c);
            }

            printer.hl(1, 10);

            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

            // Five tab stops separate six fields: quantity, unit, price per unit, discount, line
            // amount and tax code.
            printer.setTabs(new int[] { 9, 15, 29, 38, 47 });
            for (LoadPositionTask.PositionData position : positions)
            {
                printer.fw(5);
                String name = position.getName();

                printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
                printer.println(name, false);

                printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

                // The external description is printed only when its trimmed length exceeds one
                // character, in medium font, after which large font is restored.
                if (position.getProduct().getDescriptionExternal() != null
                        && position.getProduct().getDescriptionExternal().trim().length() > 1)
                {
                    printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
                    printer.println(position.getProduct().getDescriptionExternal().trim());
                    printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

                    printer.fw(8);
                }

                // A missing quantity, price or discount counts as 0, so the position line still
                // prints.
                double qty = position.getQuantity() != null ? position.getQuantity() : 0;
                double price = position.getPricePerUnit() != null ? position.getPricePerUnit() : 0;
                int discount = position.getDiscountPercent() != null ? position.getDiscountPercent() : 0;
                // The unit is cut to its first four characters, so "LITER" becomes "LITE"; it
                // appears in its own column and again after the price.
                String uom = position.getUom().length() <= 4 ? position.getUom() : position.getUom().substring(0, 4);

                double lineAmount = 0;
                // Under PRICES_INCL_VAT the line shows the gross amount. Under PRICES_EXCL_VAT it
                // shows the amount minus its tax, e.g. 108.10 - 8.10 = 100.00. Any other rule
                // leaves 0.
                switch (contractData.getContractType().getCalculationRule())
                {
                    case PRICES_INCL_VAT:
                        lineAmount = position.getAmount();
                        break;

                    case PRICES_EXCL_VAT:
                        lineAmount = position.getAmount() - position.getTaxAmount();
                        break;
                }

                // fill pads each number to 4 integer and 2 decimal places so decimal points align.
                printer.print(fill(DECIMAL_FMT.format(qty), 4, 2));
                printer.print("\t" + uom);
                printer.print("\t" + fill(PRICE_FMT.format(price), 4, 2) + "/" + uom);
                // Without a discount only the tab is printed, which keeps the amount in its
                // column.
                if (discount != 0)
                {
                    printer.print("\t" + fill(Integer.toString(discount), 2, 0) + "%");
                }
                else
                {
                    printer.print("\t");
                }
                printer.print("\t" + fill(PRICE_FMT.format(lineAmount), 4, 2));

                Double taxRate = position.getProduct().getSalesTaxRate();
                // Prints the letter code assigned above to this position's tax rate.
                printer.print("\t" + ((char) taxRates.get(taxRate).intValue()));

                printer.println("");

                // Net and tax amounts accumulate per rate whatever the calculation rule. Two
                // positions at the same rate with net 100 and 50 leave 150 in baseSums for that
                // rate.
                Double baseSum = 0d;
                if(baseSums.containsKey(taxRate)) baseSum = baseSums.get(taxRate);
                baseSums.put(taxRate, (baseSum += (position.getAmount() - position.getTaxAmount())));

                Double vatSum = 0d;
                if(vatSums.containsKey(taxRate)) vatSum = vatSums.get(taxRate);
                vatSums.put(taxRate, (vatSum += position.getTaxAmount()));
            }

            printer.hl(1, 30);

            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

            // The default branch covers every rule except PRICES_INCL_VAT and uses the plain total
            // label with a stop at 38. PRICES_INCL_VAT uses the excl-VAT label with a stop at 30.
            // Both print the contract's total base amount.
            switch (contractData.getContractType().getCalculationRule())
            {
                default:
                    printer.setTabs(new int[] { 38 });
                    printer.print(context.getString(R.string.invoice_tot));
                    break;

                case PRICES_INCL_VAT:
                    printer.setTabs(new int[] { 30 });
                    printer.print(context.getString(R.string.invoice_tot_excl_vat));
                    break;
            }
            printer.print("\t" + fill(PRICE_FMT.format( contractData.getTotalBaseAmount()), 4, 2));
            printer.println("");

            // One VAT line is printed per rate, in ascending order. vatSums and taxRates hold the
            // same keys because all three maps are filled from the same positions. The unformatted
            // base sum goes into the invoice_vat string, while the VAT sum is padded into the tab
            // column.
            for(Iterator<Double> it = baseSums.keySet().iterator(); it.hasNext();)
            {
                Double taxRate = it.next();
                printer.print(context.getString(R.string.invoice_vat, (char) taxRates.get(taxRate).intValue(), DECIMAL_FMT.format(taxRate), baseSums.get(taxRate)));
                printer.print("\t" + fill(PRICE_FMT.format(vatSums.get(taxRate)), 4, 2));
                printer.println("");
            }

            printer.fw(20);

            printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.LARGE, StarPrinter.Bold.OFF);

            // The grand-total label depends on the contract type and receives the fixed currency;
            // other types print no grand total.
            switch (contractData.getContractType().getContractTypeType())
            {
                case CREDIT_CUSTOMER:
                    printer.println(context.getString(R.string.credit_grand_total, currency),
                            fill(PRICE_FMT.format(contractData.getTotalAmountIncludingTax()), 4, 2));
                    break;

                case INVOICE:
                    printer.println(context.getString(R.string.invoice_grand_total, currency),
                            fill(PRICE_FMT.format(contractData.getTotalAmountIncludingTax()), 4, 2));
                    break;
            }

            printer.fw(40);

            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
            // When the business has no VAT number, this placeholder text is printed instead.
            String vatNumberText = businessData.getVatNumber() != null
                    ? businessData.getVatNumber()
                    : "MWST ???????";

            printer.println(context.getString(R.string.label_vat_number), vatNumberText);

            printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
            printer.println("\n\n");
            printer.println(context.getString(R.string.printing_footer));
            printer.hl(2, 10);

            printer.println("\n\n\n\n");

            printer.close();
        }
        catch (StarPrinter.PrinterException e)
        {
            // The printer is closed before the error is returned.
            try
            {
                printer.close();
            }
            catch (Exception closeError)
            {
                AcoLog.w(TAG, "could not close printer", closeError);
            }
            // onPostExecute shows a dialog only for ids above 0.
            return e.getMessageId();
        }

        return 0;
    }

    /**
     * Pads value with spaces so it has preLength characters before the decimal separator and
     * postLength after it. With '.' as separator, ("12.50",4,2) gets 2 leading spaces and
     * ("1.5",4,2) gets 3 leading and 1 trailing. ("3",4,2) has no separator, so it gets 3 leading
     * and 3 trailing, covering the absent separator and two digits. ("5",2,0) becomes " 5". Values
     * longer than the widths get no padding and are not cut.
     */
    private static String fill(String value, int preLength, int postLength)
    {
        int dp = value.indexOf(DECIMAL_SYMBOLS.getDecimalSeparator());
        int strLen = value.length();

        if (dp >= 0)
        {
            int preLen = preLength - dp;

            int postLen = postLength - (strLen - dp - 1);

            return repeatSpaces(preLen) + value + repeatSpaces(postLen);
        }
        else if (postLength > 0)
        {
            int preLen = preLength - strLen;

            int postLen = postLength + 1;

            return repeatSpaces(preLen) + value + repeatSpaces(postLen);
        }
        else
        {
            return repeatSpaces(preLength - strLen) + value;
        }
    }

    /**
     * Builds len spaces from a zero-filled char array. A negative len, which fill produces for
     * overlong values, yields "" instead of the NegativeArraySizeException that new char[len]
     * would throw.
     */
    private static String repeatSpaces(int len)
    {
        if (len >= 0)
        {
            return new String(new char[len]).replace('\0', ' ');
        }
        else
        {
            return "";
        }
    }

    /**
     * Runs on the main thread with doInBackground's result. 0 shows nothing; a positive id becomes
     * the dialog message, with an OK button that dismisses it.
     */
    @Override
    protected void onPostExecute(Integer messageId)
    {
        if(messageId > 0)
        {
            AlertDialog.Builder builder = new MdcAlertDialogBuilder(context);
            builder.setTitle(R.string.printing_error);
            builder.setMessage(messageId);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            try
            {
                // Any exception from show() is only logged, so a failed dialog does not crash
                // after printing.
                builder.show();
            }
            catch (Exception e)
            {
                AcoLog.w(TAG, "print failed, could not display alarm", e);
            }
        }
    }
}
