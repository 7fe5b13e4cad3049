/*
 * Validates a reporting position before it is accepted and collects user-facing error lines,
 * resolved from Android string resources, into one `StringBuilder`. The result is invalid as soon
 * as any line was appended. `validate` runs field-level rules over every config entry, then
 * quantity, interval, price, location, work-time, catalog-number and sum rules, and delegates
 * overlap checks to the content provider through `ContentResolver.call`. `validateFecalAnimal` and
 * the private sample-code scan query the contracts and products providers directly, one cursor per
 * contract or position. All messages are wrapped in an immutable `Result`.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.config.Configuration.ContractType;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.ConfigPosition;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.SyncState;
import ch.torsatec.mdc.provider.contracts.Contracts.Position;
import ch.torsatec.mdc.provider.contracts.Contracts.Position.PositionState;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.products.Products.Product;
import ch.torsatec.mdc.provider.products.Products.ProductNumber;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask.PositionData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.views.WorkTimeDateSelection;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.InventoryBookingType;
import net.welvobex.base.codes.Need;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.DataType;

public abstract class Validation {

	/**
	 * Editors skipped by the generic required-value check in `validate`; PRICE is enforced
	 * separately by the price rule near the end of `validate`.
	 */
	private static Set<ConfigEditor> SYSTEM_EDITORS;
	
	static {
		SYSTEM_EDITORS = new HashSet<>();
		SYSTEM_EDITORS.add(ConfigEditor.PRICE);
	}
	
    /**
     * Only contract types that create fecal sample positions are checked; every other type is
     * valid straight away. The method gathers animal prefix/number pairs, maps them to product
     * ids, and reports a duplicate if any position in this contract, or in any contract dated the
     * same calendar day, already uses one of those products.
     */
    public static Result validateFecalAnimal(ContractData contractData, String productId, String animalNumber,
    		String animalIdentification, Context ctx) {
    	
    	if (contractData.getContractType().getPositionCreation() != PositionCreation.FECAL_SAMPLES)
    		return new Result(true, new StringBuilder());
    	
    	Map<String, String> animalIdNumbers = new HashMap<>();
    	
    	// The product's stored numbers take precedence over the passed pair. Because the map is
    	// keyed by prefix, a later row with the same prefix replaces an earlier one.
    	if (productId != null) {
    		
        	Uri productUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, productId);
        	try (Cursor c = ctx.getContentResolver().query(ProductNumber.contentUri(productUri),
        			new String[] { "prefix", "number" }, null, null, null)) {
        		
	        	while (c.moveToNext()) {
	        		
	        		animalIdNumbers.put(c.getString(0), c.getString(1));
	        	}
        	}
    	} else if (animalNumber != null && animalIdentification != null)
    		animalIdNumbers.put(animalIdentification, animalNumber);
    	
    	// No number from either source gives an invalid result with the missing-number message,
    	// before any duplicate search.
    	if (animalIdNumbers.isEmpty())
    		return new Result(false, new StringBuilder(ctx.getString(R.string.posfecal_animal_number_missing)));
    		
    	Set<String> animalIds = new HashSet<>();
    	
    	for (Entry<String, String> entry : animalIdNumbers.entrySet()) {
    		
    		try (Cursor c = ctx.getContentResolver().query(Product.WITH_NUMBERS_URI,
	    			new String[] { "serverId", "localId" },
	    			"prefix = ? AND number = ?",
	    			new String[] { entry.getKey(), entry.getValue() }, null)) {

	    		while (c.moveToNext()) {
	    		
		    		// Both id columns are collected, so the IN clause below matches positions that
		    		// store either form of the product id.
		    		if (!c.isNull(0))
		    			animalIds.add(c.getString(0));
		    		if (!c.isNull(1))
		    			animalIds.add(c.getString(1));
	    		}
	    	}
    	}
    	
    	if (!animalIds.isEmpty()) {
    		
	    	// Builds the half-open window [midnight, next midnight) of the contract date in the
	    	// default time zone. For example, a contract at 14:30 gives the lower bound 00:00 that
	    	// day and the upper bound 00:00 the next day.
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime(contractData.getContractDate());
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	cal.set(Calendar.MILLISECOND, 0);
	    	
	    	long millis = cal.getTimeInMillis();
	    	cal.add(Calendar.DAY_OF_MONTH, 1);
	    	// This contract's own id is included, so it is always searched even if its stored
	    	// `contractDate1` lies outside the window.
	    	String[] whereArgs = new String[] { Long.toString(contractData.getContractId()),
	    			Long.toString(millis), Long.toString(cal.getTimeInMillis())};
	    	
	    	// this contract and all contracts of the same day
			try (Cursor c = ctx.getContentResolver().query(Contract.CONTENT_URI, new String[] { "_id" },
					"_id = ? OR (contractDate1 >= ? AND contractDate1 < ?)",
					whereArgs, null)) {
				
	    		// Built once for all contracts; for example, three ids give "?,?,?" matched by the
	    		// three-element `idArgs`.
	    		String placeHolders = String.join(",", Collections.nCopies(animalIds.size(), "?"));
	    		String[] idArgs = animalIds.toArray(new String[0]);
				
	    		while (c.moveToNext()) {
	    			
	    			Uri contractUri = ContentUris.withAppendedId(Contract.CONTENT_URI, c.getLong(0));
	    			
	    			try (Cursor c2 = ctx.getContentResolver().query(Contracts.Position.contentUri(contractUri),
	    					new String[] { "_id" },
	    					"productId IN (" + placeHolders + ")", idArgs, null)) {
	    				
	    				// The first matching position ends the search; try-with-resources closes
	    				// both cursors on this return.
	    				if (c2.moveToNext())
	    					return new Result(false, new StringBuilder(ctx.getString(R.string.posfecal_duplicate_animal)));
	    			}
	    		}
	    	}
    	}
    	
    	return new Result(true, new StringBuilder());
    }
    
    /**
     * Returns true if any other position, in a contract whose type is not FECAL_ANALYSIS, has a
     * `sample_code` config entry with exactly this string. Contract types are matched by their
     * server id string. The scan costs one query per contract and one per position.
     */
    private static boolean hasDuplicateSampleCode(Uri posUri, String sampleCode, Context ctx) {

    	Set<String> fecalContractTypes = new HashSet<>();
    	
		try (Cursor c = ctx.getContentResolver().query(ContractType.CONTENT_URI, new String[] { "serverId" },
				"positionCreation = ?", new String[] { Integer.toString(PositionCreation.FECAL_ANALYSIS.ordinal()) }, null)) {
			
			while (c.moveToNext())
				fecalContractTypes.add(c.getString(0));
		}
    	
		try (Cursor c1 = ctx.getContentResolver().query(Contract.CONTENT_URI, new String[] { "_id", "contractType" }, null, null, null)) {

			while (c1.moveToNext()) {
				
				if (fecalContractTypes.contains(c1.getString(1)))
					continue;
				
				Uri contractUri = ContentUris.withAppendedId(Contract.CONTENT_URI, c1.getLong(0));
				
				try (Cursor c2 = ctx.getContentResolver().query(Position.contentUri(contractUri),
						new String[] { "_id" }, null, null, null)) {
					
					while (c2.moveToNext()) {
						
						Uri foundPosUri = ContentUris.withAppendedId(Position.contentUri(contractUri), c2.getLong(0));
						
						// Skips the position under validation so its own stored value never counts
						// as a duplicate.
						if (foundPosUri.equals(posUri))
							continue;
						
						try (Cursor c3 = ctx.getContentResolver().query(ConfigPosition.contentUri(foundPosUri),
								new String[] { "_id" }, "configType = ? AND stringValue = ?",
								new String[] { "sample_code", sampleCode }, null)) {
							
							if (c3.moveToNext())
								return true;
						}
					}
				}
			}
		}
    	
    	return false;
    }
    
    /**
     * Each failing rule appends one line, usually prefixed with `errPrefix`, and the final
     * `Result` is valid only if nothing was appended. A null, closed or rejected position is valid
     * at once. `contractData` is read only after `posData` passes these checks.
     */
    public static Result validate(String errPrefix, PositionData posData, ContractData contractData, Context ctx) {

        StringBuilder message = new StringBuilder();
        
        if (posData == null || posData.getPositionState() == PositionState.CLOSED || contractData.getSyncState() == SyncState.REJECTED)
        	return new Result(true, message);

        // A position still waiting for a product choice reports only this error, since the
        // product-dependent checks below would have no product to use.
        if (posData.getPositionState() == PositionState.PENDING_PRODUCT_CHOICE) {
        	
            message.append(errPrefix + ctx.getString(R.string.err_choose_product) + "\n");
            
            return new Result(false, message);
        }

        if (posData.getName() == null || posData.getName().length() == 0)
            message.append(errPrefix + ctx.getString(R.string.err_position_name_required) + "\n");

        ConfigData sampleCode = posData.getConfigValues().getWithType("sample_code");
    	
        // The operands run in order, so the provider-wide scan happens only for non-FECAL_ANALYSIS
        // contract types with a non-empty string sample code.
        boolean hasDuplicateSampleCode = contractData.getContractType().getPositionCreation() != PositionCreation.FECAL_ANALYSIS
        		&& sampleCode != null && sampleCode.getValue() instanceof String && !((String) sampleCode.getValue()).isEmpty()
        		&& hasDuplicateSampleCode(posData.getPositionUri(), (String) sampleCode.getValue(), ctx);
        
        if (hasDuplicateSampleCode)
            message.append(errPrefix).append(ctx.getString(R.string.posfecal_duplicate_sample)).append('\n');
        
    	for (ConfigData cd : posData.getConfigValues().getAll()) {
    		
    		// Multi-position product entries are checked only for a required selection, using the
    		// need without a report type. All other entries use the need for the contract's report
    		// type.
    		if (cd.getConfigEditor() == ConfigEditor.MULTIPOS_PRODUCT) {
    			
				if (cd.getNeed() == Need.REQUIRED && cd.getValue() == null)
					message.append(ctx.getString(R.string.err_multipos_not_selected, cd.getLabel()) + "\n");
    		} else {

				if (!SYSTEM_EDITORS.contains(cd.getConfigEditor()) && cd.getNeed(contractData.getContractType().getReportType()) == Need.REQUIRED && cd.getValue() == null) {
					// This message and the others below fall back to the config type when the
					// entry has no label.
					message.append(ctx.getString(R.string.err_required_value_missing, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType()))
							.append('\n');
				}

				// `minLen`/`maxLen` act as length bounds for String values and as value bounds for
				// Integer and Double. For example, minLen 3 rejects "ab" with `err_minlen` and the
				// integer 2 with `err_minvalue`. Random-number entries skip these bounds.
				if (cd.getConfigEditor() != ConfigEditor.RANDOM_NUMBER) {
					
					if (cd.getValue() != null && cd.getValue() instanceof String) {
						if (cd.getMinLen() != null && ((String) cd.getValue()).length() < cd.getMinLen()) {
							message.append(ctx.getString(R.string.err_minlen, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMinLen())).append('\n');
						}
						if (cd.getMaxLen() != null && ((String) cd.getValue()).length() > cd.getMaxLen()) {

							switch (cd.getConfigEditor()) {
								// barcodes are not checked against the maximum length
								case BARCODE_DATAMATRIX:
								case BARCODE_EAN128:
								case BARCODE_RFID:
									break;
								default: message.append(ctx.getString(R.string.err_maxlen, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMaxLen())).append('\n');
							}
						}
					} else if (cd.getValue() != null && cd.getValue() instanceof Integer) {
						if (cd.getMinLen() != null && ((Integer) cd.getValue()).intValue() < cd.getMinLen()) {
							message.append(ctx.getString(R.string.err_minvalue, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMinLen())).append('\n');
						}
						if (cd.getMaxLen() != null && ((Integer) cd.getValue()).intValue() > cd.getMaxLen()) {
							message.append(ctx.getString(R.string.err_maxvalue, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMaxLen())).append('\n');
						}
					} else if (cd.getValue() != null && cd.getValue() instanceof Double) {
						if (cd.getMinLen() != null && ((Double) cd.getValue()).doubleValue() < cd.getMinLen()) {
							message.append(ctx.getString(R.string.err_minvalue, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMinLen())).append('\n');
						}
						if (cd.getMaxLen() != null && ((Double) cd.getValue()).doubleValue() > cd.getMaxLen()) {
							message.append(ctx.getString(R.string.err_maxvalue, cd.getLabel() != null ? cd.getLabel() : cd.getConfigType(), cd.getMaxLen())).append('\n');
						}
					}
				}
				
				// For Date values the same fields are day offsets from midnight of the contract
				// date. With minLen 2, a contract at 10:00 gives a minimum of midnight two days
				// earlier, and any earlier value fails. These date checks run for random-number
				// entries too.
				if (cd.getMinLen() != null && cd.getValue() != null && cd.getValue() instanceof Date) {

					Calendar minDate = Calendar.getInstance();
					minDate.setTime(contractData.getContractDate());
					minDate.set(Calendar.MILLISECOND, 0);
					minDate.set(Calendar.SECOND, 0);
					minDate.set(Calendar.MINUTE, 0);
					minDate.set(Calendar.HOUR_OF_DAY, 0);
					minDate.add(Calendar.DAY_OF_YEAR, -1 * cd.getMinLen());
					
					if (((Date) cd.getValue()).before(minDate.getTime())) {

						message.append(ctx.getString(R.string.err_min_date, (cd.getLabel() != null ? cd.getLabel() : cd.getConfigType()), minDate.getTime()));
						message.append('\n');
					}
				}
				
				if (cd.getMaxLen() != null && cd.getValue() != null && cd.getValue() instanceof Date) {

					Calendar maxDate = Calendar.getInstance();
					maxDate.setTime(contractData.getContractDate());
					maxDate.set(Calendar.MILLISECOND, 0);
					maxDate.set(Calendar.SECOND, 0);
					maxDate.set(Calendar.MINUTE, 0);
					maxDate.set(Calendar.HOUR_OF_DAY, 0);
					// With maxLen 1 the limit is midnight of the following day, so any time later
					// on that day already fails.
					maxDate.add(Calendar.DAY_OF_YEAR, cd.getMaxLen());
					
					if (((Date) cd.getValue()).after(maxDate.getTime())) {

						message.append(ctx.getString(R.string.err_max_date, (cd.getLabel() != null ? cd.getLabel() : cd.getConfigType()), maxDate.getTime()));
						message.append('\n');
					}
				}
    		}
    	}

        if (posData.getQuantity() == null) {
        	
        	ConfigData staticQuantityData = posData.getConfigValues().getWithEditor(ConfigEditor.QUANTITY);

        	// A labelled static QUANTITY entry gets the required-value message under its own
        	// label; otherwise the generic missing-quantity message is used.
        	if (staticQuantityData != null && staticQuantityData.getLabel() != null)
        		message.append(ctx.getString(R.string.err_required_value_missing, staticQuantityData.getLabel()));
        	else
        		message.append(errPrefix + ctx.getString(R.string.err_quantity_null) + "\n");
        } else {

        	// For inventory, incoming and relocation bookings the product's min/max quantities are
        	// not applied. Disposed limits, when present, replace the product limits in every
        	// case.
        	boolean skipProductQuantityChecks = Arrays.asList(InventoryBookingType.INVENTORY, InventoryBookingType.INCOMMING, InventoryBookingType.RELOCATION)
        			.contains(contractData.getContractType().getInventoryBookings());

        	if (posData.getDisposedMaxQuantity() != null) {

        		if (posData.getQuantity() > posData.getDisposedMaxQuantity())
        			message.append(errPrefix + ctx.getString(R.string.err_max_quantity, posData.getDisposedMaxQuantity()) + "\n");
        	} else if (!skipProductQuantityChecks) {

        		if (posData.getProduct().getMaxQuantity() != null && posData.getQuantity() > posData.getProduct().getMaxQuantity())
        			message.append(errPrefix + ctx.getString(R.string.err_max_quantity, posData.getProduct().getMaxQuantity()) + "\n");
        	}

        	if (posData.getDisposedMinQuantity() != null) {

        		if (posData.getQuantity() < posData.getDisposedMinQuantity())
        			message.append(errPrefix + ctx.getString(R.string.err_min_quantity, posData.getDisposedMinQuantity()) + "\n");
        	} else if (!skipProductQuantityChecks) {

        		if (posData.getProduct().getMinQuantity() != null && posData.getQuantity() < posData.getProduct().getMinQuantity())
        			message.append(errPrefix + ctx.getString(R.string.err_min_quantity, posData.getProduct().getMinQuantity()) + "\n");
        	}

        	ConfigData beginData = posData.getConfigValues().getWithEditor(ConfigEditor.INTERVAL_BEGIN);

        	if (beginData != null && beginData.getValue() != null) {

        		ConfigData endData = posData.getConfigValues().getWithEditor(ConfigEditor.INTERVAL_END);

        		// A begin with no end, or an end equal to the begin, counts as a single unit, so
        		// the quantity may not exceed 1.
        		if (endData == null || endData.getValue() == null || beginData.getValue().equals(endData.getValue())) {
        			
        			if (posData.getQuantity() > 1)
        				message.append(errPrefix + ctx.getString(R.string.err_absence_more_than_one)).append("\n");
        		} else {

            		if (((Date) beginData.getValue()).after((Date) endData.getValue()))
            			message.append(errPrefix + ctx.getString(R.string.err_interval)).append("\n");

            		// Requires a whole quantity for real intervals. For example, 2.5 rounds to 3,
            		// which differs, so it is reported, while 2.0 passes.
            		if (posData.getQuantity() != Math.round(posData.getQuantity()))
            			message.append(errPrefix + ctx.getString(R.string.err_absence_not_integer)).append("\n");
        		}
        	}
        }

        ConfigData priceData = posData.getConfigValues().getWithEditor(ConfigEditor.PRICE);
        
        // A price is required when the contract type has any calculation rule, or when the PRICE
        // entry is required for the report type.
        if (contractData.getContractType() != null && (contractData.getContractType().getCalculationRule() != CalcRule.NO_RULE
        		|| (priceData != null && priceData.getNeed(contractData.getContractType().getReportType()) == Need.REQUIRED)) && posData.getPricePerUnit() == null)
            message.append(errPrefix + ctx.getString(R.string.err_price_required) + "\n");

        // A location is required when the product lists locations or the contract type books
        // inventory, incoming or relocation stock.
        if (posData.getLocation() == null && (posData.getProduct().getLocations().length > 0 
        		|| contractData.getContractType().getInventoryBookings() == InventoryBookingType.INCOMMING
        		|| contractData.getContractType().getInventoryBookings() == InventoryBookingType.INVENTORY
				|| contractData.getContractType().getInventoryBookings() == InventoryBookingType.RELOCATION))
            message.append(errPrefix + ctx.getString(R.string.err_location_required) + "\n");

        // Each of the two work-time start/end pairs is checked on its own, first for overlaps and
        // then for the maximum duration.
        appendOverlappingWorktimeMessages(errPrefix, message, posData, ctx, ConfigEditor.WORKTIME_START, ConfigEditor.WORKTIME_END);
        appendOverlappingWorktimeMessages(errPrefix, message, posData, ctx, ConfigEditor.WORKTIME2_START, ConfigEditor.WORKTIME2_END);
        
        appendMaximumWorktimeMessages(errPrefix, message, posData, ctx, ConfigEditor.WORKTIME_START, ConfigEditor.WORKTIME_END, ConfigEditor.WORKTIME_BREAK);
        appendMaximumWorktimeMessages(errPrefix, message, posData, ctx, ConfigEditor.WORKTIME2_START, ConfigEditor.WORKTIME2_END, ConfigEditor.WORKTIME2_BREAK);

    	ConfigData productNumber = posData.getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_NUMBER);
    	
    	if (productNumber != null) {
    		
    		ConfigData productPrefix = posData.getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_PREFIX);
    		// The prefix entry is read without a null check, so it must exist whenever a catalog
    		// number entry does. A null spec skips validation.
    		NumberPrefixes.NR spec = NumberPrefixes.getProductSpec((String) productNumber.getValue(), (String) productPrefix.getValue(), ctx);
    		
    		try {
    			if (spec != null)
    				spec.validate();
    		} catch (ParseException e) {
    			// The help text of the spec is appended when available, otherwise an empty string
    			// is used.
    			message.append(errPrefix + ctx.getString(R.string.err_catalognumber,
    					productNumber.getLabel(), (spec != null && spec.helpText != null) ? spec.helpText : ""));
    		}
    	}
    	
    	// the sum of all fields sharing the 5 character type prefix must match the sum field
    	ConfigData sum = posData.getConfigValues().getWithEditor(ConfigEditor.VALIDATION_SUM);
    	
    	if (sum != null && sum.getValue() != null) {
    		
    		// The sum entry's config type must have at least 5 characters. For example, a sum
    		// typed "abcde_total" adds up every other non-null entry whose type starts with
    		// "abcde".
    		String prefix = sum.getConfigType().substring(0, 5);
    		
    		double decSum = 0;
    		int intSum = 0;
    		
    		for (ConfigData cd : posData.getConfigValues().getAll()) {
    			
    			if (cd.getValue() != null && cd.getConfigEditor() != ConfigEditor.VALIDATION_SUM && cd.getConfigType().startsWith(prefix)) {
    				
    				// Decimal and integer entries are summed separately; only the total that
    				// matches the sum field's data type is compared.
    				if (cd.getDataType() == DataType.DECIMAL)
    					decSum += ((Double) cd.getValue()).doubleValue();
    				else if (cd.getDataType() == DataType.INTEGER)
    					intSum += ((Integer) cd.getValue()).intValue();
    			}
    		}
    		
    		DecimalFormat df = new DecimalFormat("###,###,##0.##");
    		String field = "Falscher Fehler";
    		
    		if (sum.getLabel() != null)
    			field = sum.getLabel();
    		
    		// Example: integer entries 3 and 4 against a sum field of 8 give 7 ≠ 8, so the label
    		// is formatted as a `MessageFormat` pattern with 7 as {0}. Decimal sums may differ by
    		// up to 0.00001.
    		if (sum.getDataType() == DataType.INTEGER) {

    			if (intSum != ((Integer) sum.getValue()).intValue())
    				message.append(MessageFormat.format(field, intSum));
    		} else if (Math.abs(decSum - ((Double) sum.getValue()).doubleValue()) > 0.00001d) {
    			message.append(MessageFormat.format(field, decSum));
    		}
    	}
    	
    	// Any appended text, including a sum message with no newline, makes the result invalid.
    	return new Result(message.length() >= 1 ? false : true, message, hasDuplicateSampleCode);
    }

    /**
     * The check runs only when begin, end and employee are all set. The provider behind the
     * position URI answers `validateWorkTime` with a "valid" flag and, when invalid, with the
     * clashing contract, position and interval, which go into the message.
     */
    private static void appendOverlappingWorktimeMessages(String errPrefix, StringBuilder message, PositionData posData, Context ctx, ConfigEditor startEditor, ConfigEditor endEditor) {

    	ConfigData beginData = posData.getConfigValues().getWithEditor(startEditor);
    	ConfigData employeeData = posData.getConfigValues().getWithEditor(ConfigEditor.EMPLOYEE);
    	ConfigData endData = posData.getConfigValues().getWithEditor(endEditor);
    	
    	if (beginData != null && beginData.getValue() != null && endData != null && endData.getValue() != null && employeeData != null && employeeData.getValue() != null) {

    		String empId = (String) employeeData.getValue();
    		Date begin = (Date) beginData.getValue();
    		Date end = (Date) endData.getValue();
    	
    		Bundle data = new Bundle();
    		data.putParcelable("uri", posData.getPositionUri());
    		data.putLong("ol_begin", begin.getTime());
    		data.putLong("ol_end", end.getTime());
    		data.putString("employee", empId);

    		Bundle result = ctx.getContentResolver().call(posData.getPositionUri(), "validateWorkTime", null, data);
    		
    		boolean valid = result.getBoolean("valid");
    		
    		if (!valid) {

    			message.append(errPrefix +
    					ctx.getString(R.string.err_overlapping_work, result.getString("ol_contract"),
    							result.getString("ol_pos"),
    							new Date (result.getLong("ol_begin")), new Date (result.getLong("ol_end")))
    					+ "\n");
    		}
    	}
    }

    /**
     * The check runs only when `WorkTimeDateSelection` enables the begin/end pair and both values
     * are set. A missing break entry passes null break minutes, and the message shows 24 as the
     * hour limit.
     */
    private static void appendMaximumWorktimeMessages(String errPrefix, StringBuilder message, PositionData posData, Context ctx,
    		ConfigEditor startEditor, ConfigEditor endEditor, ConfigEditor breakEditor) {
    	
    	ConfigData beginData = posData.getConfigValues().getWithEditor(startEditor);
    	ConfigData endData = posData.getConfigValues().getWithEditor(endEditor);
    	
    	if (WorkTimeDateSelection.isEnabled(posData.getConfigValues(), beginData, endData)) {
    		
    		if (beginData.getValue() != null && endData.getValue() != null) {
    			
    			ConfigData breakData = posData.getConfigValues().getWithEditor(breakEditor);
    			Integer breakMinutes = breakData != null ? (Integer) breakData.getValue() : null;
    			
    			if (WorkTimeDateSelection.exceedsMaximumNetHours((Date) beginData.getValue(), (Date) endData.getValue(), breakMinutes)) {
    				
    				message.append(errPrefix + ctx.getString(R.string.err_worktime_too_long, 24d) + "\n");
    			}
    		}
    	}
    }
    
    /**
     * Immutable outcome of a validation. The message is copied to a String at construction, so
     * later changes to the builder do not affect it.
     */
    public static class Result {
        public final boolean isValid;
        public final String message;
        public final boolean hasDuplicateSampleCode;

        /**
         * Used by the early exits and `validateFecalAnimal`; they never report a duplicate sample
         * code.
         */
        protected Result(boolean isValid, StringBuilder message) {
            this(isValid, message, false);
        }

        private Result(boolean isValid, StringBuilder message, boolean hasDuplicateSampleCode) {
            this.isValid = isValid;
            this.message = message.toString();
            this.hasDuplicateSampleCode = hasDuplicateSampleCode;
        }
    }
}
