/*
 * Formats quantities for a QuantityField and tracks whether the field is read-only. A loaded
 * quantity sets that flag; a recalculated quantity reuses the stored flag and asks the field to
 * show that the value was recalculated.
 */
package ch.torsatec.mdc.reporting.position;

import java.text.NumberFormat;

final class QuantityFieldPresenter {
	interface QuantityField {
		void setText(String text, boolean readOnly, boolean indicateRecalculation);
	}

	private final QuantityField field;
	private final NumberFormat format;
	private boolean readOnly;

	QuantityFieldPresenter(final QuantityField field, final NumberFormat format, final boolean readOnly) {
		this.field = field;
		this.format = format;
		this.readOnly = readOnly;
	}

	void showLoadedQuantity(final Number quantity, final boolean readOnly) {
		this.readOnly = readOnly;
		field.setText(formatQuantity(quantity), this.readOnly, false);
	}

	void showRecalculatedQuantity(final Object quantity) {
		field.setText(formatQuantity(quantity), readOnly, true);
	}

	/**
	 * Any non-Number value, null included, yields null text. Numbers are formatted through their
	 * double value.
	 */
	private String formatQuantity(final Object quantity) {
		return quantity instanceof Number ? format.format(((Number) quantity).doubleValue()) : null;
	}
}
