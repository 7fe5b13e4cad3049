// Stand-in for the camera barcode SDK (com.belritra, not served): a subscriber to a native property's value.
package com.belritra.internal.sdk.bar.analytics;

import org.json.JSONObject;

public interface NativePropertySubscriber {
	void onPropertyChanged(JSONObject property);
}
