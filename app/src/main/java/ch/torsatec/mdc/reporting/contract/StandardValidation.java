/*
 * Checks a loaded contract before it can be reported and collects each problem as a line of
 * localized text in a StringBuilder, wrapped in a ValidationResult that counts as valid only when
 * no text was added. Run as an AsyncTask, doInBackground turns away missing, untyped, closed,
 * canceled or locked contracts and otherwise hands over to the static validateContract, which
 * callers can also call directly. validateContract queries the position provider, checks each
 * config value by a rule chosen from its editor, and then runs checks that span several fields:
 * interval order, work-time totals, validation sums and duration end dates. The two static sets
 * are filled once in the static initializer and only read after that.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.contracts.Contracts.Position.PositionState;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Abstract, so subclasses decide what happens with the result. The contract is passed as the first
 * execute argument.
 */
public abstract class StandardValidation extends AsyncTask<ContractData, Void, ValidationResult> {
    /**
     * Editors skipped by the generic required-value check in validateContract. Their min and max
     * checks still run.
     */
    private static Set<ConfigEditor> SYSTEM_EDITORS = new HashSet<ConfigEditor>();
    /**
     * Config types, matched by their string key, that are also skipped by the generic
     * required-value check.
     */
    private static Set<String> IGNORE_CONFIG;
    /**
     * Kept for the background call and passed on to validateContract, which uses it for resolver
     * queries and string resources.
     */
    private final Context context;

    static {
        SYSTEM_EDITORS.add(ConfigEditor.GPS_LATITUDE);
        SYSTEM_EDITORS.add(ConfigEditor.GPS_LONGITUDE);
        SYSTEM_EDITORS.add(ConfigEditor.SIGNATURE_IMG);
        SYSTEM_EDITORS.add(ConfigEditor.SIGNATURE_SIGNER);
        SYSTEM_EDITORS.add(ConfigEditor.SIGNATURE_IMG2);
        SYSTEM_EDITORS.add(ConfigEditor.SIGNATURE_SIGNER2);
        SYSTEM_EDITORS.add(ConfigEditor.SIGNATURE_TIME);

        IGNORE_CONFIG = new HashSet<String>();

        // Currently the only ignored config type.
        IGNORE_CONFIG.add("equipment");

    }

    protected StandardValidation(Context context) {
        this.context = context;
    }

    @Override
    protected ValidationResult doInBackground(ContractData... params) {
        // Only the first argument is used. A null or empty argument array leads to null data,
        // which the next check rejects.
        ContractData data = (params != null && params.length > 0) ? params[0] : null;
        StringBuilder result = new StringBuilder();

        // Missing data, a missing contract type and the three final states all give an invalid
        // result with an empty message, so no validation text is produced for them.
        if (data == null || data.getContractType() == null
                || data.getContractState() == ContractState.CLOSED
                || data.getContractState() == ContractState.CANCELED
                || data.getContractState() == ContractState.LOCKED) {
            return new ValidationResult(false, result);
        } else {
            return validateContract(data, context);
        }
    }

    /**
     * Convenience overload that passes false, so the position and related-product checks run.
     */
    public static ValidationResult validateContract(ContractData data, Context context) {
        return validateContract(data, context, false);
    }

    /**
     * Passing true skips the position and related-product block, and every other check still runs.
     * data must be non-null and carry a contract type, because both are dereferenced without a
     * check here.
     */
    public static ValidationResult validateContract(ContractData data, Context context,
            boolean positionCheck) {
        StringBuilder result = new StringBuilder();
        // Without a context no resource strings can be loaded, so a fixed literal message is
        // returned at once.
        if (context == null) {
            result.append("No Context");
            return new ValidationResult(false, result);
        }

        if (!positionCheck) {
            Cursor posCur = null;
            // Set to true as soon as at least one position row is read.
            boolean noPositions = false;
            boolean positionString = false;
            try {
                posCur = context.getContentResolver().query(
                        Contracts.Position.contentUri(data.getContractUri()),
                        new String[] { "_id", "positionState" },
                        null, null, null);
                // For STANDARD, SCHEDULED and ROUTE_POSITION report types any position that is not
                // closed sets the flag. For all other types only a position still pending a
                // product choice sets it.
                while (posCur.moveToNext()) {
                    noPositions = true;
                    // The positionState column holds the enum ordinal, so reordering PositionState
                    // would change how stored rows are read.
                    PositionState posState = PositionState.values()[posCur.getInt(1)];
                    if (data.getContractType().getReportType() == ReportType.STANDARD
                            || data.getContractType().getReportType() == ReportType.SCHEDULED
                            || data.getContractType().getReportType() == ReportType.ROUTE_POSITION) {
                        if (posState != PositionState.CLOSED) {
                            positionString = true;
                        }
                    } else if (posState == PositionState.PENDING_PRODUCT_CHOICE) {
                        positionString = true;
                    }
                }
            } finally {
                // If the query returned null, moveToNext already threw, and the inner try swallows
                // the second exception from close so the first one propagates.
                try {
                    posCur.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Each of the four conditions appends the same err_no_position line, and they are not
            // exclusive. A SCHEDULED contract with a product classification and no positions gets
            // the line twice, from this check and the one two checks below.
            if (!noPositions && (data.getContractType().getProductClassificationId() != null
                    || data.getContractType().isPartnerSpecificPositionSelection())) {
                result.append(context.getString(R.string.err_no_position) + "\n");
            }
            if (!noPositions && data.getContractType().getReportType() == ReportType.ANIMAL_WEIGHTING) {
                result.append(context.getString(R.string.err_no_position) + "\n");
            }
            if (!noPositions && (data.getContractType().getReportType() == ReportType.SCHEDULED
                    || data.getContractType().getReportType() == ReportType.ROUTE_POSITION)) {
                result.append(context.getString(R.string.err_no_position) + "\n");
            }
            if (positionString) {
                result.append(context.getString(R.string.err_no_position) + "\n");
            }
            // A contract type with a related product classification requires the contract to have
            // a related product chosen.
            if (data.getContractType().getRelatedProductClassificationId() != null
                    && data.getRelatedProductId() == null) {
                result.append(context.getString(R.string.err_relatedprod_required) + "\n");
            }
        }

        // Each config value follows one of three branches chosen by its editor: third party,
        // standard comment, or the generic rules.
        for (ConfigData configVal : data.getConfigValues().getAll()) {
            if (configVal.getConfigEditor() == ConfigEditor.THIRDPARTY) {
                // A required third-party value is satisfied by the contract's carrier id, not by
                // the config value itself.
                if (configVal.getNeed() == Need.REQUIRED && data.getCarrierId() == null) {
                    result.append(context.getString(R.string.err_required_value_missing,
                            configVal.getLabel() != null ? configVal.getLabel()
                                    : configVal.getConfigType()));
                    result.append('\n');
                }
            } else if (configVal.getConfigEditor() == ConfigEditor.STANDARD_COMMENT) {
                // The comment is read from the contract rather than from the config value. Length
                // limits apply only when a comment is present, so a comment of "ok" with minLen 10
                // gives err_minlen.
                String val = data.getComment();
                if (configVal.getNeed() == Need.REQUIRED && val == null) {
                    result.append(context.getString(R.string.err_required_value_missing,
                            configVal.getLabel() != null ? configVal.getLabel()
                                    : configVal.getConfigType()));
                    result.append('\n');
                }
                if (val != null) {
                    if (configVal.getMinLen() != null && val.length() < configVal.getMinLen()) {
                        result.append(context.getString(R.string.err_minlen,
                                configVal.getLabel() != null ? configVal.getLabel()
                                        : configVal.getConfigType(),
                                configVal.getMinLen()));
                        result.append('\n');
                    }
                    if (configVal.getMaxLen() != null && val.length() > configVal.getMaxLen()) {
                        result.append(context.getString(R.string.err_maxlen,
                                configVal.getLabel() != null ? configVal.getLabel()
                                        : configVal.getConfigType(),
                                configVal.getMaxLen()));
                        result.append('\n');
                    }
                }
            } else {
                // The generic required check uses the need for the contract's report type, not the
                // plain getNeed used in the two branches above.
                if (!SYSTEM_EDITORS.contains(configVal.getConfigEditor())
                        && !IGNORE_CONFIG.contains(configVal.getConfigType())
                        && configVal.getNeed(data.getContractType().getReportType()) == Need.REQUIRED
                        && configVal.getValue() == null) {
                    result.append(context.getString(R.string.err_required_value_missing,
                            configVal.getLabel() != null ? configVal.getLabel()
                                    : configVal.getConfigType()));
                    result.append('\n');
                }

                // minLen serves as a minimum string length for strings and as a minimum value for
                // numbers. For example, Integer 3 with minLen 5 appends err_minvalue. Date values
                // match none of these types and are checked further down.
                if (configVal.getMinLen() != null && configVal.getValue() != null
                        && ((configVal.getValue() instanceof String
                                && ((String) configVal.getValue()).length() < configVal.getMinLen())
                        || (configVal.getValue() instanceof Integer
                                && ((Integer) configVal.getValue()) < configVal.getMinLen())
                        || (configVal.getValue() instanceof Double
                                && (Double) configVal.getValue() < configVal.getMinLen()))) {
                    result.append(context.getString(R.string.err_minvalue,
                            configVal.getLabel() != null ? configVal.getLabel()
                                    : configVal.getConfigType(),
                            configVal.getMinLen()));
                    result.append('\n');
                }
                // RANDOM_NUMBER values are exempt from the maximum check. For other editors,
                // maxLen caps string length or numeric value in the same way.
                if (configVal.getMaxLen() != null && configVal.getValue() != null &&
                        configVal.getConfigEditor() != ConfigEditor.RANDOM_NUMBER) {
                    if (configVal.getValue() instanceof String) {
                        if (((String) configVal.getValue()).length() > configVal.getMaxLen()) {
                            result.append(context.getString(R.string.err_maxvalue,
                                    configVal.getLabel() != null ? configVal.getLabel()
                                            : configVal.getConfigType(),
                                    configVal.getMaxLen()));
                            result.append('\n');
                        }
                    } else if (configVal.getValue() instanceof Double) {
                        if ((Double)configVal.getValue() > configVal.getMaxLen()) {
                            result.append(context.getString(R.string.err_maxvalue,
                                    configVal.getLabel() != null ? configVal.getLabel()
                                            : configVal.getConfigType(),
                                    configVal.getMaxLen()));
                            result.append('\n');
                        }
                    } else if (configVal.getValue() instanceof Integer) {
                        if ((Integer)configVal.getValue() > configVal.getMaxLen()) {
                            result.append(context.getString(R.string.err_maxvalue,
                                    configVal.getLabel() != null ? configVal.getLabel()
                                            : configVal.getConfigType(),
                                    configVal.getMaxLen()));
                            result.append('\n');
                        }
                    }
                }

                // Check date
                if (configVal.getMinLen() != null && configVal.getValue() != null
                        && configVal.getValue() instanceof Date) {
                    // For dates, minLen is a number of days before midnight of the contract date.
                    // With a contract on the 10th at 14:30 and minLen 3, the limit is the 7th at
                    // 00:00, so a value of the 6th at 23:59 fails.
                    Calendar minTest = Calendar.getInstance();
                    minTest.setTime(data.getContractDate());
                    minTest.set(Calendar.MILLISECOND, 0);
                    minTest.set(Calendar.SECOND, 0);
                    minTest.set(Calendar.MINUTE, 0);
                    minTest.set(Calendar.HOUR_OF_DAY, 0);
                    minTest.add(Calendar.DAY_OF_YEAR, configVal.getMinLen() * -1);
                    if (((Date) configVal.getValue()).before(minTest.getTime())) {
                        result.append(context.getString(R.string.err_min_date,
                                configVal.getLabel() != null ? configVal.getLabel()
                                        : configVal.getConfigType(),
                                minTest.getTime()));
                        result.append('\n');
                    }
                }
                if (configVal.getMaxLen() != null && configVal.getValue() != null
                        && configVal.getValue() instanceof Date) {
                    // maxLen counts days after midnight of the contract date, and only values
                    // strictly later fail. With maxLen 1 and a contract on the 10th the limit is
                    // the 11th at 00:00, so the 11th at 00:01 fails. With maxLen 0, any time after
                    // midnight of the contract day fails.
                    Calendar maxTest = Calendar.getInstance();
                    maxTest.setTime(data.getContractDate());
                    maxTest.set(Calendar.MILLISECOND, 0);
                    maxTest.set(Calendar.SECOND, 0);
                    maxTest.set(Calendar.MINUTE, 0);
                    maxTest.set(Calendar.HOUR_OF_DAY, 0);
                    maxTest.add(Calendar.DAY_OF_YEAR, configVal.getMaxLen());
                    if (((Date) configVal.getValue()).after(maxTest.getTime())) {
                        result.append(context.getString(R.string.err_max_date,
                                configVal.getLabel() != null ? configVal.getLabel()
                                        : configVal.getConfigType(),
                                maxTest.getTime()));
                        result.append('\n');
                    }
                }
            }
        }

        // Checked only when both interval editors are configured. Either both are set or neither
        // is, and the end must be strictly after the begin, so equal times also fail.
        ConfigData configVal1 = data.getConfigValues().getWithEditor(ConfigEditor.INTERVAL_BEGIN);;
        ConfigData configVal2 = data.getConfigValues().getWithEditor(ConfigEditor.INTERVAL_END);;
        if (configVal1 != null && configVal2 != null) {
            // The XOR is true when exactly one of the two values is set.
            if ((configVal1.getValue() != null) ^ (configVal2.getValue() != null)) {
                result.append(context.getString(R.string.err_interval));
                result.append('\n');
            } else if (configVal1.getValue() != null) {
                Date date = (Date) configVal1.getValue();
                Date date2 = (Date) configVal2.getValue();
                if (!date2.after(date)) {
                    result.append(context.getString(R.string.err_interval));
                    result.append('\n');
                }
            }
        }
        // A work-time quantity must match the sum of the quantities of those positions whose
        // product has its worktime flag set to 1.
        configVal1 = data.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_QUANTITY);
        if (configVal1 != null && configVal1.getValue() != null) {
            Cursor posCur = null;
            double workTimeSum = 0;
            try {
                posCur = context.getContentResolver().query(
                        Contracts.Position.contentUri(data.getContractUri()),
                        new String[] { "_id", "quantity", "productId" },
                        null, null, null);
                while (posCur.moveToNext()) {
                    Cursor c = null;
                    try {
                        // Each position triggers its own product query, with the product id taken
                        // from the position row and appended to the product URI.
                        Uri url = Uri.withAppendedPath(Products.Product.CONTENT_URI,
                                posCur.getString(2));
                        c = context.getContentResolver().query(url,
                                new String[] { "worktime" }, null, null, null);
                        if (c.moveToNext()) {
                            // Only the first product row is used. A product with a null flag or a
                            // position with a null quantity adds nothing.
                            if (!c.isNull(0) && c.getInt(0) == 1 && !posCur.isNull(1)) {
                                workTimeSum += posCur.getDouble(1);
                            }
                        }
                    } finally {
                        try {
                            c.close();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            } finally {
                try {
                    posCur.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Both sides are rounded to hundredths before comparing, so tiny floating-point
            // differences don't count. For example, a config value of 8.0 and a sum of 7.5 give
            // 800 - 750 = 50, so err_worktime_not_matching_less is shown with 0.5. A negative diff
            // is passed to the message as a negative number.
            long diff = Math.round(((Double) configVal1.getValue()) * 100)
                    - Math.round(workTimeSum * 100);
            if (diff < 0) {
                result.append(context.getString(R.string.err_worktime_not_matching_greater, diff / 100.0));
                result.append('\n');
            } else if (diff > 0) {
                result.append(context.getString(R.string.err_worktime_not_matching_less, diff / 100.0));
                result.append('\n');
            }
        }
        configVal1 = data.getConfigValues().getWithEditor(ConfigEditor.VALIDATION_SUM);
        if (configVal1 != null && configVal1.getValue() != null) {
            // The first five characters of the sum field's config type form the prefix that picks
            // its member fields. substring throws if the type is shorter than five characters.
            String editorPart = configVal1.getConfigType().substring(0, 5);
            double sum = 0;
            int intSum = 0;
            for (ConfigData val : data.getConfigValues().getAll()) {
                if (val.getValue() != null
                        && val.getConfigEditor() != ConfigEditor.VALIDATION_SUM
                        && val.getConfigType().startsWith(editorPart)) {
                    // Decimal and integer members are summed separately. Only the sum matching the
                    // sum field's own data type is compared below, so an INTEGER sum field ignores
                    // DECIMAL members.
                    if (val.getDataType() == DataType.DECIMAL) {
                        sum += (Double) val.getValue();
                    } else if (val.getDataType() == DataType.INTEGER) {
                        intSum += (Integer) val.getValue();
                    }
                }
            }
            DecimalFormat format = new DecimalFormat("###,###,##0.##");
            // Used only when the sum field has no label. Either text is treated as a MessageFormat
            // pattern, with the computed sum as argument {0}.
            String errorMsg = "Falscher Fehler";
            if (configVal1.getLabel() != null) {
                errorMsg = configVal1.getLabel();
            }

            if (configVal1.getDataType() == DataType.INTEGER) {
                if (intSum != (Integer) configVal1.getValue()) {
                    result.append(MessageFormat.format(errorMsg, intSum));
                }
            } else {
                // Decimal sums are accepted when they differ from the expected value by no more
                // than 0.00001.
                if (Math.abs(sum - (Double) configVal1.getValue()) > 0.00001) {
                    result.append(MessageFormat.format(errorMsg, sum));
                }
            }
        }
        // The limit is the last millisecond of the day after the contract date, computed as
        // midnight plus two days minus one millisecond. A contract on the 10th at 14:30 gives the
        // 11th at 23:59:59.999, and an end time after that fails.
        Calendar maxTest = Calendar.getInstance();
        maxTest.setTime(data.getContractDate());
        maxTest.set(Calendar.HOUR_OF_DAY, 0);
        maxTest.set(Calendar.MINUTE, 0);
        maxTest.set(Calendar.SECOND, 0);
        maxTest.set(Calendar.MILLISECOND, 0);
        maxTest.add(Calendar.DAY_OF_YEAR, 2);
        maxTest.add(Calendar.MILLISECOND, -1);
        configVal1 = data.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_END);
        if (configVal1 != null && configVal1.getValue() != null
                && ((Date) configVal1.getValue()).after(maxTest.getTime())) {
            result.append(context.getString(R.string.err_end_too_late,
                    configVal1.getLabel() != null ? configVal1.getLabel()
                            : configVal1.getConfigType(),
                    (Date) configVal1.getValue()));
        }
        // The second duration end is checked against the same limit computed above.
        configVal1 = data.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_END);
        if (configVal1 != null && configVal1.getValue() != null
                && ((Date) configVal1.getValue()).after(maxTest.getTime())) {
            result.append(context.getString(R.string.err_end_too_late,
                    configVal1.getLabel() != null ? configVal1.getLabel()
                            : configVal1.getConfigType(),
                    (Date) configVal1.getValue()));
        }

        // The result is valid only when no check added text. The builder is returned with it so
        // the caller can show the collected lines.
        return new ValidationResult(result.length() < 1, result);
    }

}
