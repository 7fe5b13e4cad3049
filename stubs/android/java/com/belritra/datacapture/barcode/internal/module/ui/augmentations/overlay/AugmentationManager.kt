// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): keeps the augmentations (highlights and annotations) of tracked items on an overlay.
package com.belritra.datacapture.barcode.internal.module.ui.augmentations.overlay

import com.belritra.datacapture.barcode.internal.AugmentationOverlay
import com.belritra.datacapture.barcode.internal.module.ui.augmentations.highlights.Highlight

interface AugmentationManager {
    val augmentationOverlay: AugmentationOverlay

    fun start()

    fun stop()

    fun clear()

    fun update(trackedItems: List<*>)

    infix fun getHighlight(identifier: String): Highlight?

    infix fun remove(identifier: String)
}
