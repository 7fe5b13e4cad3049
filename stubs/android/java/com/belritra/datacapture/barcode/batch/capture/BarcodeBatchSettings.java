// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the settings of the batch (many barcodes at once) mode.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.barcode.capture.SymbologySettings;
import com.belritra.datacapture.barcode.data.Symbology;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public class BarcodeBatchSettings {
	final Map<Symbology, SymbologySettings> enabled = new EnumMap<>(Symbology.class);

	public void enableSymbologies(Set<Symbology> symbologies) {
		for (Symbology s : symbologies) {
			enabled.computeIfAbsent(s, SymbologySettings::new);
		}
	}

	public SymbologySettings getSymbologySettings(Symbology symbology) {
		return enabled.computeIfAbsent(symbology, SymbologySettings::new);
	}
}
