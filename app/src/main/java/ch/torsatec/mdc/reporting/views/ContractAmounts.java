/*
 * Shows a contract's total amount with and without tax in a grid, each next to the currency code
 * from the app preferences. The currency codes are set once at construction; setAmounts only
 * rewrites the two numbers.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ContractAmounts extends GridLayout {

    /**
     * Two fixed decimals with grouping, using the default locale's symbols; for example, 1234.5
     * becomes 1,234.50 and 0 becomes 0.00.
     */
    private static final NumberFormat PRICE_FORMAT = new DecimalFormat("###,##0.00");

    private TextView totalAmount;
    private TextView totalAmountIncludingTax;

    public ContractAmounts(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_contract_amounts, this, true);

        totalAmount = findViewById(R.id.totalAmount);
        totalAmountIncludingTax = findViewById(R.id.totalAmountIncludingTax);
        TextView currency = findViewById(R.id.totalAmountCurrency);
        currency.setText (Preferences.getCurrency(getContext()).getCurrencyCode());
        currency = findViewById(R.id.totalAmountIncludingTaxCurrency);
        currency.setText (Preferences.getCurrency(getContext()).getCurrencyCode());
    }

    public void setAmounts(double totalAmount, double totalAmountIncludingTax) {

        this.totalAmount.setText(PRICE_FORMAT.format(totalAmount));
        this.totalAmountIncludingTax.setText(PRICE_FORMAT.format(totalAmountIncludingTax));
    }
}
