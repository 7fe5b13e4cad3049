/*
 * Holds one key and its value as a JSON object and hands them to subscribers. Subscribers are kept
 * in a copy-on-write list, so they can be added or removed while the list is being iterated.
 */
package com.belritra.datacapture.barcode.internal

import com.belritra.internal.sdk.bar.analytics.NativePropertyBehaviorSubject
import com.belritra.internal.sdk.bar.analytics.NativePropertySubscriber
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal class ObservableNativeProperty(
    val keyName: String,
    val value: Any?
) : NativePropertyBehaviorSubject() {
    private val subscribers: MutableList<NativePropertySubscriber> = CopyOnWriteArrayList()

    private var json = JSONObject().apply {
        put(KEY_KEY, keyName)
        put(KEY_VALUE, value)
    }

    override fun addSubscriber(listener: NativePropertySubscriber) {
        if (listener != null) {
            subscribers.add(listener)
        }

        // The new subscriber immediately receives a copy of the current value
        listOf(listener).forEach {
            // Parsing the JSON text yields a separate object for each subscriber, so a subscriber
            // that edits what it receives leaves the stored object and all other subscribers
            // unaffected.
            it?.onPropertyChanged(JSONObject(json.toString()))
        }
    }

    override fun removeSubscriber(listener: NativePropertySubscriber) {
        if (listener != null) {
            subscribers.remove(listener)
        }
    }

    private companion object {
        private const val KEY_KEY = "key"
        private const val KEY_VALUE = "value"
    }
}
