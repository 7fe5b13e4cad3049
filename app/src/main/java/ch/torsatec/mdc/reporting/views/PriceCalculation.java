/*
 * Lets the user enter purchase price, exchange rate and margin in three numeric fields. The last
 * value of each is cached so any edit reports all three at once. setValues writes formatted text
 * and updates the cache. After setChangeListener, each text edit parses its field into the cache
 * and passes the three cached values to the listener.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PriceCalculation extends LinearLayout {

    /**
     * Groups thousands and keeps up to three decimals, using the default locale's symbols.
     */
    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");

    public interface ChangeListener {
        public void onValuesChanged(Double pricePurchase, Double exchangeRate, Double margin);
    }

    final TextView labelPrice;
    final MdcEditText priceFld;
    final TextView labelExchangeRate;
    final MdcEditText exchangeRateFld;
    final TextView labelMargin;
    final MdcEditText marginFld;

    /**
     * Last known values, reported together so a listener always sees all three, not just the
     * changed one.
     */
    Double pricePurchase, exchangeRate, margin;

    public PriceCalculation(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_price_calculation, this, true);

        labelPrice = (TextView)findViewById(R.id.label_price_purchase);
        priceFld = (MdcEditText)findViewById(R.id.price_purchase);
        labelExchangeRate = (TextView)findViewById(R.id.label_exchange_rate);
        exchangeRateFld = (MdcEditText)findViewById(R.id.exchange_rate);
        labelMargin = (TextView)findViewById(R.id.label_margin);
        marginFld = (MdcEditText)findViewById(R.id.margin);
    }

    public void setFocusPrio(int prio) {
        priceFld.setFocusPriority(prio);
        exchangeRateFld.setFocusPriority(prio+1);
        marginFld.setFocusPriority(prio+2);
    }

    public void setLabels(String pricePurchase, String exchangeRate, String margin) {
        labelPrice.setText(pricePurchase + ":");
        labelExchangeRate.setText(exchangeRate + ":");
        labelMargin.setText(margin + ":");
    }

    public void setValues(Double pricePurchase, boolean pricePurchaseReadOnly, Double exchangeRate, boolean exchangeRateReadOnly, Double margin, boolean marginReadOnly) {
        // The cache below is updated even when the focused field's text is kept, so cache and text
        // can differ until the next edit.
        if(!priceFld.hasAppFocus())
            priceFld.setText(pricePurchase != null ? DECIMAL_FORMAT.format(pricePurchase) : null);
        priceFld.setReadOnly(pricePurchaseReadOnly);
        priceFld.setGravity(pricePurchaseReadOnly ? Gravity.LEFT : Gravity.RIGHT);
        this.pricePurchase = pricePurchase;
        if(!exchangeRateFld.hasAppFocus())
            exchangeRateFld.setText(exchangeRate != null ? DECIMAL_FORMAT.format(exchangeRate) : null);
        exchangeRateFld.setReadOnly(exchangeRateReadOnly);
        exchangeRateFld.setGravity(exchangeRateReadOnly ? Gravity.LEFT : Gravity.RIGHT);
        this.exchangeRate = exchangeRate;
        if(!marginFld.hasAppFocus())
            marginFld.setText(margin != null ? DECIMAL_FORMAT.format(margin) : null);
        marginFld.setReadOnly(marginReadOnly);
        marginFld.setGravity(marginReadOnly ? Gravity.LEFT : Gravity.RIGHT);
        this.margin = margin;
    }

    public void clearValues() {
        priceFld.setText(null);
        pricePurchase = null;
        exchangeRateFld.setText(null);
        exchangeRate = null;
        marginFld.setText(null);
        margin = null;
    }

    /**
     * Each call replaces the text listeners on all three fields; before the first call, edits only
     * change the text.
     */
    public void setChangeListener(final ChangeListener listener) {
        priceFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence str) {
                Double d = null;
                try {
                    // Parsing stops at the first invalid character, so "12abc" gives 12; empty
                    // text throws and leaves null.
                    d = DECIMAL_FORMAT.parse(str.toString()).doubleValue();
                }
                catch(Exception e) {
                    // unparsable input is reported as null
                }
                pricePurchase = d;
                listener.onValuesChanged(pricePurchase, exchangeRate, margin);
            }
        });
        exchangeRateFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence str) {
                Double d = null;
                try {
                    d = DECIMAL_FORMAT.parse(str.toString()).doubleValue();
                }
                catch(Exception e) {
                    // unparsable input is reported as null
                }
                exchangeRate = d;
                listener.onValuesChanged(pricePurchase, exchangeRate, margin);
            }
        });
        marginFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence str) {
                Double d = null;
                try {
                    d = DECIMAL_FORMAT.parse(str.toString()).doubleValue();
                }
                catch(Exception e) {
                    // unparsable input is reported as null
                }
                margin = d;
                listener.onValuesChanged(pricePurchase, exchangeRate, margin);
            }
        });
    }

}
