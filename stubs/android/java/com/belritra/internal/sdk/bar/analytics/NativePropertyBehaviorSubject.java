// Stand-in for the camera barcode SDK (com.belritra, not served): a native property that hands its current value to each subscriber.
package com.belritra.internal.sdk.bar.analytics;

public abstract class NativePropertyBehaviorSubject {
	public abstract void addSubscriber(NativePropertySubscriber listener);

	public abstract void removeSubscriber(NativePropertySubscriber listener);
}
