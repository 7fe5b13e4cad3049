/*
 * Computes the stored money columns of positions and contracts for insert and update. Each public
 * method first resolves the calculation rule: it reads the contract's contractType, then that
 * type's calculationRule from the configuration provider, and falls back to NO_RULE when either
 * lookup finds no row. The position methods read price, quantity, discount and the product's sales
 * tax rate, and pass them to the tax-inclusive or tax-exclusive routine, which fills a
 * ContentValues for the caller to save. Contract totals are summed from the amounts already stored
 * on the positions, so positions have to be recalculated and saved before their contract.
 */
package ch.torsatec.mdc.provider.contracts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;

import net.welvobex.model.interface1.cci.CalcRule;

/**
 * This is a utility class with the task to handle the calculation of all amount fields in the position and contract table as
 * part of insert or update.
 */
class CalculationRules {

    private CalculationRules() { }

    private static final String TAG = CalculationRules.class.getSimpleName();
    /**
     * Projection for the product lookup; COL_SALES_TAX_RATE is the index of its only column, so
     * the two must change together.
     */
    private static final String[] PROD_PROJ = { "salesTaxRate" };
    private static final int COL_SALES_TAX_RATE = 0;

    /**
     * Recalculates the amount fields of the position at the given uri
     *
     * @param uri of the position, used to find the related contract
     * @return the recalculated amount fields
     */
    public static ContentValues recalculatePosition(Uri uri, Context context) {
        // The position uri must carry the contract id as its second path segment, because the
        // contract is found by appending that id to the contract content uri.
        String contractId = uri.getPathSegments().get(1);
        CalcRule rule = CalcRule.NO_RULE;
        try (Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(Contracts.Contract.CONTENT_URI, contractId), new String[]{ "contractType" },
                null, null, null)) {
            if (c.moveToNext()) {
                try (Cursor c2 = context.getContentResolver().query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c.getString(0)),
                        new String[]{"calculationRule"}, null, null, null)) {
                    if (c2.moveToNext()) {
                        // The stored integer is used as an ordinal into CalcRule, so the order of
                        // the enum constants must match the numbers kept in the contract type
                        // configuration.
                        rule = CalcRule.values()[c2.getInt(0)];
                    }
                }
            }
        }

        // execute the calculation as specified by CalcRule
        ContentValues toSave = new ContentValues();
        try (Cursor c3 = context.getContentResolver().query(uri, new String[]{
                "pricePerUnit", "quantity", "discountPercent", "productId" },
                null, null, null)) {
            if (c3.moveToNext()) {
                double taxRate = getSalesTaxRate(c3.getString(3), context);
                // Null database values for price, quantity and discount count as zero, so a
                // position without a price still gets amounts of 0 rather than nulls when a rule
                // applies.
                double pricePPU = c3.isNull(0) ? 0 : c3.getDouble(0);
                double quantity = c3.isNull(1) ? 0 : c3.getDouble(1);
                int discPerc = c3.isNull(2) ? 0 : c3.getInt(2);
                // NO_RULE writes explicit nulls so that previously computed amounts are cleared on
                // save; if the position row is not found, toSave stays empty and the save changes
                // nothing.
                switch (rule) {
                    case NO_RULE:
                        toSave.putNull("baseAmount");
                        toSave.putNull("discountAmount");
                        toSave.putNull("taxAmount");
                        toSave.putNull("amount");
                        break;
                    case PRICES_EXCL_VAT:
                        calc_pos_taxExcluded(toSave, pricePPU, quantity, taxRate, discPerc);
                        break;
                    case PRICES_INCL_VAT:
                        calc_pos_taxIncluded(toSave, pricePPU, quantity, taxRate, discPerc);
                        break;
                }
            }
        }
        return toSave;
    }

    /**
     * Prices include the tax; the tax amount is extracted from the discounted amount,
     * which is stored both as base amount and as amount.
     */
    private static void calc_pos_taxIncluded(ContentValues toSave, double pricePPU, double quantity, double taxRate, int discountPercent) {
        // Example: quantity 3, price 10.00, discount 10 and tax rate 8 give amount 30.00,
        // discountSum 3.00, baseAmount 27.00 and taxAmount 27 * 8 / 108 = 2.0. The stored amount
        // stays 27.00 because the tax is already inside it.
        double amount = round2(quantity * pricePPU);
        double discountSum = round2((amount * discountPercent) / 100D);
        double baseAmount = (amount- discountSum);
        double taxAmount = round4(baseAmount*taxRate/(100D +taxRate));
        toSave.put("baseAmount", baseAmount);
        toSave.put("discountAmount", discountSum);
        toSave.put("taxAmount", taxAmount);
        toSave.put("amount", baseAmount);
    }

    /**
     * Calculates the amount fields of a position from the given values, using the calculation rule
     * of the contract type of the given contract.
     */
    public static ContentValues recalculatePosition(ContentValues posVal, Uri contractUri, Context context) {
        // Values come from the caller's ContentValues instead of the stored row, so this overload
        // works before the position is saved. Missing keys count as zero, and a missing productId
        // gives a tax rate of 0.
        double pricePPU = posVal.getAsDouble("pricePerUnit")!=null ? posVal.getAsDouble("pricePerUnit") : 0D;
        double quantity = posVal.getAsDouble("quantity")!=null ? posVal.getAsDouble("quantity") : 0D;
        int discountPercent = posVal.getAsInteger("discountPercent")!=null ? posVal.getAsInteger("discountPercent") : 0;
        double vatPercent = getSalesTaxRate(posVal.getAsString("productId"), context);

        // get the calculation rule from the contract
        CalcRule rule = CalcRule.NO_RULE;
        // contractUri is queried directly, whereas the uri-based overload builds the contract uri
        // from the position path.
        try (Cursor c1 = context.getContentResolver().query(contractUri, new String[] { "contractType" }, null, null, null)) {
            if (c1.moveToNext()) {
                try (Cursor c2 = context.getContentResolver().query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c1.getString(0)),
                    new String[]{"calculationRule"}, null, null, null)) {
                if (c2.moveToNext()) {
                    rule = CalcRule.values()[c2.getInt(0)];
                }
            }
            }
        }

        ContentValues result = new ContentValues();
        switch (rule) {
            case NO_RULE :
                result.putNull("baseAmount");
                result.putNull("discountAmount");
                result.putNull("taxAmount");
                result.putNull("amount");
                break;
            case PRICES_EXCL_VAT :
                calc_pos_taxExcluded(result, pricePPU, quantity, vatPercent, discountPercent);
                break;
            case PRICES_INCL_VAT :
                calc_pos_taxIncluded(result, pricePPU, quantity, vatPercent, discountPercent);
                break;
        }
        return result;
    }

    private static void calc_pos_taxExcluded(ContentValues result, double pricePPU, double quantity, double vatPercent, int discountPercent) {
        // Example: the same quantity 3, price 10.00, discount 10 and tax rate 8 give baseAmount
        // 27.00, taxAmount 27 * 8 / 100 = 2.16 and amount 29.16, because the tax is added on top.
        // Amounts are rounded to two places and tax to four.
        double amount = round2(quantity * pricePPU);
        double discountSum = round2((amount * discountPercent) / 100D);
        double baseAmount = (amount- discountSum);
        double taxAmount = round4(baseAmount *vatPercent/100D);
        result.put("baseAmount", baseAmount);
        result.put("discountAmount", discountSum);
        result.put("taxAmount", taxAmount);
        result.put("amount", baseAmount +taxAmount);
    }

    public static ContentValues recalculateContract(Uri uri, Context context) {
        // get the calculation rule from the contract type property of contract
        CalcRule rule = CalcRule.NO_RULE;
        try (Cursor c1 = context.getContentResolver().query(uri, new String[]{"contractType"},
                null, null, null)) {
            if (c1.moveToNext()) {
                try (Cursor c2 = context.getContentResolver().query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c1.getString(0)),
                    new String[]{"calculationRule"}, null, null, null)) {
                if (c2.moveToNext()) {
                    rule = CalcRule.values()[c2.getInt(0)];
                }
            }
            }
        }

        // do the calculation by the calculation rule
        ContentValues toSave = new ContentValues();
        // Both tax rules share one summation, since the position routines have already placed the
        // tax either inside or on top of each position's amount; NO_RULE clears the four totals
        // instead.
        switch (rule) {
            case NO_RULE :
                toSave.putNull("totalAmount");
                toSave.putNull("totalAmountIncludingTax");
                toSave.putNull("totalBaseAmount1");
                toSave.putNull("totalTaxAmount1");
                break;
            case PRICES_EXCL_VAT:
            case PRICES_INCL_VAT:
                calc_contract(toSave, uri, context);
                break;
        }
        return toSave;
    }

    /**
     * Calculate contract summary amount fields out of the related position entries
     */
    private static void calc_contract(ContentValues contractIncl, Uri contractUri, Context context) {
        final String [] proj = new String[] {
            "amount",
            "discountAmount",
            "taxAmount",
            "baseAmount"
        };
        // When the contract has no positions the totals stay 0 and are still written; null
        // position columns are treated as 0.
        double totalSum = 0, totalBaseAmount = 0, totalTaxAmount = 0;
        try (Cursor posCur = context.getContentResolver().query(Contracts.Position.contentUri(contractUri),
                proj, null, null, null)) {
            while (posCur.moveToNext()) {
                double amount = posCur.isNull(0) ? 0 : posCur.getDouble(0);
                double discountAmount = posCur.isNull(1) ? 0 : posCur.getDouble(1);
                double taxAmount = posCur.isNull(2) ? 0 : posCur.getDouble(2);
                double baseAmount = posCur.isNull(3) ? 0 : posCur.getDouble(3);
                totalSum += amount;
                totalBaseAmount += baseAmount;
                totalTaxAmount += taxAmount;
            }
            contractIncl.put("totalAmount", round2(totalSum));
            contractIncl.put("totalAmountIncludingTax", round2(totalSum));
            contractIncl.put("totalBaseAmount1", totalBaseAmount);
            contractIncl.put("totalTaxAmount1", round2(totalTaxAmount));
        }
    }

    /**
     * determine the sales tax rate by the position product
     *
     * @param productId a product id from position table
     * @return sales tax rate if exists or 0 if null or item value was null
     */
    private static double getSalesTaxRate(String productId, Context context) {
        // A null product id returns 0 without a query; an unknown product or a null salesTaxRate
        // column also gives 0.
        if (productId==null) return 0D;
        Cursor c = null;
        double rate=0D;
        try {
            c = context.getContentResolver().query(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId), PROD_PROJ, null, null, null );
            if (c!=null && c.moveToNext() && !c.isNull(COL_SALES_TAX_RATE)) {
                rate = c.getDouble(COL_SALES_TAX_RATE);
            }
        } finally {
            try { c.close(); } catch (Exception e) {}
        }
        return rate;
    }

    private static double round2(double value) {
        // The small epsilon lifts products that binary arithmetic leaves a hair below a half. For
        // example, 1.005 * 100 evaluates to about 100.49999999999999, but with 0.000001 added
        // Math.round gives 101, so the result is 1.01 instead of 1.00.
        double e=0.000001D;
        return Math.round( value * 100D + e ) / 100D;
    }

    /**
     * Same epsilon scheme at four decimals; it is used only for tax amounts.
     */
    private static double round4(double value) {
        double e=0.000001D;
        return Math.round( value * 10000D + e ) / 10000D;
    }

}
