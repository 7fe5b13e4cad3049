// Stand-in for the Zebra ADC decoder of the Algiz RT7's built-in barcode engine (device SDK, not served): no engine here, decodes reach the callback from a test or run.
package com.zebra.adc.decoder;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BarCodeReader {

	public interface DecodeCallback {
		void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

		void onEvent(int event, int info, byte[] data, BarCodeReader reader);
	}

	public interface ErrorCallback {
		void onError(int error, BarCodeReader reader);
	}

	public static class Parameters {
		final Map<String, String> values = new HashMap<>();

		public void set(String key, String value) {
			values.put(key, value);
		}
	}

	private final Parameters parameters = new Parameters();
	private final Map<Integer, Integer> numParameters = new HashMap<>();
	private boolean released;

	private BarCodeReader() {
	}

	/** Opens the engine; the stand-in has one engine per call and no camera id check. */
	public static BarCodeReader open(int cameraId, Context context) {
		return new BarCodeReader();
	}

	public Parameters getParameters() {
		Parameters copy = new Parameters();
		copy.values.putAll(parameters.values);
		return copy;
	}

	public void setParameters(Parameters p) {
		parameters.values.putAll(p.values);
	}

	public int setParameter(int number, int value) {
		numParameters.put(number, value);
		return 0;
	}

	public void setDecodeCallback(DecodeCallback callback) {
	}

	public void setErrorCallback(ErrorCallback callback) {
	}

	public void startDecode() {
		if (released) {
			throw new IllegalStateException("reader released");
		}
	}

	public void stopDecode() {
	}

	public void release() {
		released = true;
	}
}
