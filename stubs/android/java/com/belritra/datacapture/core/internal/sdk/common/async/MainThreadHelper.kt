// Stand-in for the camera barcode SDK (com.belritra, not served): runs work on the main thread.
package com.belritra.datacapture.core.internal.sdk.common.async

import android.os.Handler
import android.os.Looper

class MainThreadHelper private constructor(private val handler: Handler) {

    /** Runs block at once on the main thread, else posts it there. */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == handler.looper) block() else handler.post(block)
    }

    companion object {
        private val instance by lazy { MainThreadHelper(Handler(Looper.getMainLooper())) }

        fun default(): MainThreadHelper = instance
    }
}
