/*
 * Prints one contract as a slip on a Star receipt printer in the background, then reports any
 * printer failure on the UI thread. doInBackground loads the contract, business and position data,
 * opens the configured printing device, and writes a logo, the supplier, customer, order, carrier
 * and related-product blocks, a title with the contract date, the contract's config values, every
 * position and, when a calculation rule applies, the totals. Each block first sets its font, size
 * and bold mode and relies on the tab stops set before it. printConfig prints a sorted config
 * list, and fill pads numbers so that their decimal separators line up. The result is 0 on success
 * or the failing PrinterException's message id, which onPostExecute shows in a dialog.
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
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * An asynchronous task which will print a delivery slip on a printer.
 */
public class PrintDeliverySlipTask extends
		AsyncTask<Uri, Void, Integer> {


	/**
	 * Built from the default locale, like the DecimalFormat instances below, so fill splits
	 * formatted numbers on the same separator they were written with.
	 */
	private static final DecimalFormatSymbols DECIMAL_SYMBOLS;
	private static final DateFormat DATE_FMT;
	private static final DateFormat DATETIME_FMT;
	private static final NumberFormat DECIMAL_FMT;
	private static final NumberFormat PRICE_FMT;
	private static final NumberFormat INTEGER_FMT;
	static {
		// Up to two decimals for quantities and rates, exactly two for prices, none for integers;
		// all use grouping separators from the default locale.
		DECIMAL_FMT = new DecimalFormat("###,###,##0.##");
		PRICE_FMT = new DecimalFormat("###,###,##0.00");
		INTEGER_FMT = new DecimalFormat("###,###,##0");
		// Style 2 is DateFormat.MEDIUM; the date-time format pairs a medium date with a short
		// time.
		DATE_FMT = DateFormat.getDateInstance(2);
		DATETIME_FMT = DateFormat.getDateTimeInstance(2, DateFormat.SHORT);
		DECIMAL_SYMBOLS = new DecimalFormatSymbols();
	}

	/** fills up the value so that it has 8 integer digits and 3 decimals */
	private static String fill(final String value) {
		// Pads the integer part to 8 characters, grouping separators included, and the fraction to
		// 3. For example, with '.' as the separator, "1,234.5" splits into "1,234" and "5" and
		// becomes "   1,234.5  ". "12" has no fraction, so a space stands in for the separator,
		// giving "      12    ". The result is always 12 characters, and an integer part longer
		// than 8 characters keeps only its last 8.
		String left = value;
		String rightWith;
		char separator;
		// The backslash escapes the separator so split treats it as a literal character and not a
		// regex symbol such as '.'.
		String[] sides = left.split("\\" + DECIMAL_SYMBOLS.getDecimalSeparator());
		if (sides.length > 1) {
			left = sides[0];
			rightWith = sides[1] + "   ";
			separator = DECIMAL_SYMBOLS.getDecimalSeparator();
		} else {
			rightWith = "   ";
			separator = ' ';
		}
		rightWith = rightWith.substring(0, 3);

		left = "          " + left;
		left = left.substring(left.length() - 8);
		return left + separator + rightWith;
	}

	private static final String TAG = PrintDeliverySlipTask.class.getSimpleName();

	/**
	 * Used in the background for strings, the content resolver, preferences and lookups, and again
	 * in onPostExecute to build the dialog.
	 */
	private final Context context;

	public PrintDeliverySlipTask(final Context context) {
		this.context = context;
	}

	/**
	 * Only args[0], the contract Uri, is read. Only StarPrinter.PrinterException is caught; any
	 * other exception propagates out of the task.
	 */
	@Override
	protected Integer doInBackground(final Uri... args) {
		// fetch data
		final LoadContractTask.ContractData contractData = LoadContractTask.getContractData(args[0], context);
		final ContractTypeData contractType = contractData.getContractType();
		final LoadBusinessTask.BusinessData business = LoadBusinessTask.getBusinessData(context);
		// The logo is read as a content stream addressed by the business id under the business
		// content URI.
		final Uri logoUri = Uri.withAppendedPath(Configuration.Business.CONTENT_URI, business.getId());
		final StarPrinter printer = new StarPrinter();
		try {
			// The device must be opened and initialised before any bitmap, mode or text is sent.
			printer.open(Preferences.getPrintingDevice(context));
			printer.initPrinter();
			try {
				// A missing logo raises FileNotFoundException, which is swallowed, so the slip
				// prints without a logo.
				final InputStream logoStream = context.getContentResolver().openInputStream(logoUri);
				try {
					printer.printBitmap(logoStream);
				} finally {
					if (logoStream != null) {
						try {
							logoStream.close();
						} catch (IOException e) {
							// ignore that
						}
					}
				}
			} catch (FileNotFoundException e) {
				// ignore that
			}
			// A single tab stop at 16 puts every header value in one column after its label.
			printer.setTabs(new int[] { 16 });
			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
			printer.print(context.getString(R.string.label_supplier) + "\t");
			printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
			printer.println(business.getName());
			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
			// Multi-line addresses are printed one line per row, each indented to the tab stop.
			for (String address : business.getAddress().split("\\n")) {
				printer.println("\t" + address);
			}
			// Reporter and resource lines appear only when the contract has those ids.
			if (contractData.getReporterId() != null) {
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
				printer.println("\t" + contractData.getReporterName());
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
			}
			if (contractData.getResourceId() != null) {
				printer.println("\t" + contractData.getResourceName());
			}
			printer.println("");

			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
			printer.print(context.getString(R.string.label_customer) + "\t");
			printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
			printer.println(contractData.getPartnerName());
			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

			final String paddress = ContactHelper.getPostalAddress(contractData.getPartnerId(), context);
			for (String s : paddress.split("\n")) {
				printer.println("\t" + s);
			}
			printer.println("");

			if (contractData.getOrderName() != null) {
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				printer.print(context.getString(R.string.label_order) + "\t");
				printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
				printer.println(contractData.getOrderName());
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				printer.println("");
			}

			// carrier
			if (contractData.getCarrierId() != null) {
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				// The label for this block comes from the contract type, not from a string
				// resource.
				printer.print(contractData.getContractType().getThirdPartyLabel() + ":\t");
				printer.println(contractData.getCarrierName());
				final String caddress = ContactHelper.getPostalAddress(contractData.getCarrierId(), context);
				for (String s : caddress.split("\n")) {
					printer.println("\t" + s);
				}
				printer.println("");
			}

			if (contractData.getRelatedProductId() != null) {
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				printer.print(context.getString(R.string.label_relatedproduct) + "\t");
				printer.println(contractData.getRelatedProductName());
				printer.println("");
			}

			// title and contract-date
			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.LARGE, StarPrinter.Bold.OFF);
			// Transportation report types decide the title first; only other report types fall
			// through to the contract type's kind, and an unknown kind prints "???".
			if (contractType.getReportType() == ReportType.TRANSPORTATION_LOAD
					|| contractType.getReportType() == ReportType.SCHEDULED_TRANSPORTATION_LOAD) {
				printer.print(context.getString(R.string.title_transportation_loading));
			} else if (contractType.getReportType() == ReportType.TRANSPORTATION_UNLOAD
					|| contractType.getReportType() == ReportType.SCHEDULED_TRANSPORTATION_UNLOAD) {
				printer.print(context.getString(R.string.title_transportation_unloading));
			} else {
				switch (contractType.getContractTypeType()) {
					case DELIVERY_ADVICE:
						printer.print(context.getString(R.string.title_delivery_slip));
						break;
					case INVOICE:
						printer.print(context.getString(R.string.title_invoice));
						break;
					case CREDIT_CUSTOMER:
						printer.print(context.getString(R.string.title_credit_customer));
						break;
					default:
						printer.print("???");
				}
			}
			// The date goes on the same line as the title, separated by one space.
			printer.println(" " + DATE_FMT.format(contractData.getContractDate()));
			printer.println("");

			// configs
			printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);

			// Body layout: label at column 5, value at 25, unit at 38, matching the three tabs
			// used by printConfig and the position lines.
			printer.setTabs(new int[] { 5, 25, 38 });
			this.printConfig(printer, contractData.getConfigValues().getAll(), contractData.getContractType()
					.getReportType());
			if (contractData.getComment() != null) {
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				printer.println(contractData.getComment());
				printer.println("");
			}
			// positions
			for (LoadPositionTask.PositionData position : LoadPositionTask.getPositions(contractData.getContractUri(),
					context)) {
				printer.fw(5);
				String name = position.getName();
				printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
				printer.println(name);
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				// The external description is printed only when it has more than one character
				// after trimming.
				if (position.getProduct().getDescriptionExternal() != null && position.getProduct().getDescriptionExternal().trim().length() > 1) {
					printer.println(position.getProduct().getDescriptionExternal().trim());
					printer.println("");
				}
				if (position.getQuantity() != null) {
					// print quantity
					printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
					printer.print("\t" + context.getString(R.string.label_quantity));
					printer.print("\t" + fill(DECIMAL_FMT.format(position.getQuantity())));
					printer.println("\t" + position.getUom());
					printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				}
				// This lookup is used only in the no-calculation branch, to decide whether the
				// price may be shown.
				final ConfigData sellingPrice = position.getConfigValues().getWithEditor(ConfigEditor.PRICE);
				// With a calculation rule, the price per unit, tax rate and amount are always
				// printed. The discount line appears only when the integer part of the percentage
				// is non-zero, so 0.5 % gives intValue 0 and is not printed.
				if (contractType.getCalculationRule() != CalcRule.NO_RULE) {
					printer.print("\t" + context.getString(R.string.label_price_per_unit));
					printer.print("\t" + fill(PRICE_FMT.format(position.getPricePerUnit())));
					printer.println("\t" + Preferences.getCurrency(context).getCurrencyCode() + "/"
							+ position.getUom());
					if (position.getDiscountPercent() != null && position.getDiscountPercent().intValue() != 0) {
						printer.print("\t" + context.getString(R.string.label_discount) + ":");
						// The discount is written with Integer.toString, so any fraction is
						// dropped before padding, for example 12.7 prints as "      12    ".
						printer.print("\t" + fill(Integer.toString(position.getDiscountPercent().intValue())));
						printer.println("\t%");
					}

					printer.print("\t" + context.getString(R.string.label_salesTaxRate));
					printer.print("\t" + fill(DECIMAL_FMT.format(position.getProduct().getSalesTaxRate())));
					printer.println("\t%");

					printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);

					printer.print("\t" + context.getString(R.string.label_amount));
					printer.print("\t" + fill(PRICE_FMT.format(position.getAmount())));
					printer.println("\t" + Preferences.getCurrency(context).getCurrencyCode());
					printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
				} else {
					// no calculation -> print price and discount, if some
					if (sellingPrice != null
							&& sellingPrice.getNeed(contractType.getReportType()) != Need.HIDDEN) {
						if (position.getPricePerUnit() != null) {
							printer.print("\t" + context.getString(R.string.label_price_per_unit));
							printer.print("\t" + fill(PRICE_FMT.format(position.getPricePerUnit())));
							printer.println("\t" + Preferences.getCurrency(context).getCurrencyCode() + "/"
									+ position.getUom());
						}
					}

					if (position.getDiscountPercent() != null && position.getDiscountPercent().intValue() != 0) {
						printer.print("\t" + context.getString(R.string.label_discount) + ":");
						printer.print("\t" + fill(Integer.toString(position.getDiscountPercent().intValue())));
						printer.println("\t%");
					}
				}
				// Position config values follow the price block, filtered by the contract's report
				// type.
				printConfig(printer, position.getConfigValues().getAll(), contractData.getContractType()
						.getReportType());
				if (position.getAssignedEan() != null) {
					printer.print("\t" + context.getString(R.string.label_ean));
					printer.println("\t" + position.getAssignedEan());
				}
				if (position.getLocation() != null) {
					printer.print("\t" + context.getString(R.string.label_location));
					printer.println("\t" + position.getLocationName());
				}
			}
			// total price
			if (contractType.getCalculationRule() != CalcRule.NO_RULE) {
				printer.hl(2, 10);
				printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
				printer.println(context.getString(R.string.label_totalAmount),
						PRICE_FMT.format(contractData.getTotalBaseAmount()) + " "
								+ Preferences.getCurrency(context).getCurrencyCode());
				printer.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.LARGE, StarPrinter.Bold.OFF);
				printer.println(context.getString(R.string.label_totalAmountIncludingTax),
						PRICE_FMT.format(contractData.getTotalAmountIncludingTax()) + " "
								+ Preferences.getCurrency(context).getCurrencyCode());
				printer.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
				// A placeholder text is printed when the business has no VAT number.
				printer.println(context.getString(R.string.label_vat_number), (business.getVatNumber() != null) ? business.getVatNumber() : "MWST ???????");

			}

			printer.println("\n\n");
			printer.println(context.getString(R.string.printing_footer));

			printer.hl(2, 10);

			printer.println("\n\n\n\n");

			// On success the printer is closed here. On a PrinterException it is closed in the
			// catch block, where a failure to close is only logged and the exception's message id
			// is still returned.
			printer.close();
		} catch (StarPrinter.PrinterException e) {
			try {
				printer.close();
			} catch (Exception closeError) {
				AcoLog.w(TAG, "could not close printer", closeError);
			}
			return e.getMessageId();
		}
		return 0;
	}

	/**
	 * Prints each visible config value as a row: label, value, then an optional unit.
	 */
	private void printConfig(final StarPrinter printer, final ConfigData[] configData, final ReportType reportType)
			throws StarPrinter.PrinterException {
		// sort configValues
		ConfigData[] confs = configData.clone();
		// Sorts by priority in ascending order; Arrays.sort on objects is stable, so equal
		// priorities keep their incoming order.
		Arrays.sort(confs, new Comparator<ConfigData>() {
			@Override
			public int compare(final ConfigData cv1, final ConfigData cv2) {
				Short prio1 = Short.valueOf(cv1.getPriority());
				Short prio2 = Short.valueOf(cv2.getPriority());
				return prio1.compareTo(prio2);
			}
		});
		for (ConfigData config : confs) {
			// Values that are hidden for the report type or null produce no row at all.
			if (config.getNeed(reportType) == Need.HIDDEN || config.getValue() == null) {
				continue;
			}
			printer.print("\t" + (config.getLabel() != null ? config.getLabel() : config.getConfigType()) + ":");
			// For mapped values, the row shows the first key whose map value equals the stored
			// value, or "?" if none does. It ends the line without a unit.
			if (config.hasValueMap()) {
				String label = "?";
				for (Map.Entry<String, Object> e : config.getValueMap().entrySet()) {
					if (e.getValue().equals(config.getValue())) {
						label = e.getKey();
						break;
					}
				}
				printer.println("\t" + label);
				continue;
			}
			switch (config.getDataType()) {
				case BOOLEAN:
					printer.print("\t"
							+ context.getString(((Boolean) config.getValue()).booleanValue() ? R.string.yes
									: R.string.no));
					break;
				case DATETIME:
					final Date d = (Date) config.getValue();
					Calendar dateConv = Calendar.getInstance();
					dateConv.setTime(d);


					// A value at exactly 00:00:00.000 local time prints as a date only; any other
					// time prints as date and time.
					if (dateConv.get(Calendar.HOUR_OF_DAY) == 0 && dateConv.get(Calendar.MINUTE) == 0
							&& dateConv.get(Calendar.SECOND) == 0 && dateConv.get(Calendar.MILLISECOND) == 0) {
						printer.print("\t" + DATE_FMT.format(d));
					} else {
						printer.print("\t" + DATETIME_FMT.format(d));
					}
					break;
				case DECIMAL:
					printer.print("\t" + fill(DECIMAL_FMT.format(config.getValue())));
					break;
				case INTEGER:
					printer.print("\t" + fill(INTEGER_FMT.format(config.getValue())));
					break;
				case STRING:
					String value = ((String) config.getValue()).trim();
					// Employee and location values are stored as ids and are resolved to names for
					// printing.
					if (config.getConfigEditor() == ConfigEditor.EMPLOYEE) {
						final String name = ContactHelper.getDisplayName(value, context);
						printer.print("\t" + name);
					} else if (config.getConfigEditor() == ConfigEditor.LOCATION) {
						final String name = Products.getLocationName(value, context);
						printer.print("\t" + name);
					} else if (value.contains("\n") || value.length() > 39) {
						printer.println("");
						printer.print(value);
						printer.println("");
					} else {
						printer.print("\t" + value);
					}
					break;
				default:
					// Other data types leave the value column empty but still print the label and
					// any unit.
					printer.print("\t");
			}

			if (config.getUom() != null) {
				printer.println("\t" + config.getUom());
			} else {
				printer.println("");
			}
		}
	}

	@Override
	protected void onPostExecute(final Integer result) {
		// A positive result is used directly as the string resource id of the dialog message, and
		// 0 shows nothing.
		if (result.intValue() > 0) {
			// show an alarm
			AlertDialog.Builder builder = new MdcAlertDialogBuilder(context);
			builder.setTitle(R.string.printing_error);
			builder.setMessage(result.intValue());
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			// A failure to show the dialog is logged and not rethrown.
			try {
				builder.show();
			} catch (Exception e) {
				AcoLog.w(TAG, "print failed, could not display alarm", e);
			}
		}
	}

}
