// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the settings of one symbology.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;

import java.util.HashSet;
import java.util.Set;

public class SymbologySettings {
	private final Symbology symbology;
	private Set<Short> activeSymbolCounts = new HashSet<>();

	public SymbologySettings(Symbology symbology) {
		this.symbology = symbology;
	}

	/** Empty allows every length. */
	public void setActiveSymbolCounts(Set<Short> counts) {
		activeSymbolCounts = new HashSet<>(counts);
	}
}
