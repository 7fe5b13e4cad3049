/*
 * Manages the highlight and annotation augmentations drawn over tracked items. Construction first
 * wires an overlay with three tap listeners that forward back to this manager's callbacks. It then
 * builds a quadrilateral mapper tied to that overlay, a data factory that uses the requestor
 * functions and view pools, and a controller that owns the augmentation map and its lock. start
 * and stop only flip the controller's running flag; update, remove and clear go to the controller,
 * and clear also empties both view pools.
 */
package com.belritra.datacapture.barcode.internal

import android.content.Context
import com.belritra.datacapture.barcode.internal.module.ui.augmentations.highlights.Highlight
import com.belritra.datacapture.barcode.internal.module.ui.augmentations.overlay.AugmentationManager
import com.belritra.datacapture.core.internal.sdk.common.async.MainThreadHelper
import kotlin.concurrent.withLock

internal class HighlightAugmentationManager(
    context: Context,
    highlightRequestor: (Any?, Any?) -> Any?,
    annotationRequestor: (Any?, Any?) -> Any?,
    val onHighlightTap: (Any?, Any?) -> Any?,
    val onAnnotationOrElementTap: (Any?, Any?) -> Any?,
    private val highlightViewPool: ViewPool,
    private val annotationViewPool: ViewPool,
    val onOverlayTap: () -> Unit
) : AugmentationManager {

    override val augmentationOverlay: AugmentationOverlay
    private val augmentationController: AugmentationController

    init {
        // The tap listeners forward to this manager's tap callbacks
        val highlightTapListener = HighlightTapListener(this)
        val annotationTapListener = AnnotationTapListener(this)
        val overlayTapListener = OverlayTapListener(this)

        val overlay = AugmentationOverlay(context,
            highlightTapListener,
            annotationTapListener,
            overlayTapListener)
        augmentationOverlay = overlay

        val quadrilateralMapper = QuadrilateralMapper(overlay)
        val augmentationDataFactory = AugmentationDataFactory(context,
            highlightRequestor,
            annotationRequestor,
            quadrilateralMapper,
            highlightViewPool,
            annotationViewPool)

        augmentationController = AugmentationController(augmentationDataFactory,
            overlay,
            MainThreadHelper.default(),
            highlightViewPool,
            annotationViewPool)
    }

    override fun start() {
        augmentationController.isRunning.set(true)
    }

    override fun stop() {
        augmentationController.isRunning.set(false)
    }

    override fun clear() {
        augmentationController.clear()
        (highlightViewPool as ReusableViewPool).clear()
        (annotationViewPool as ReusableViewPool).clear()
    }

    override fun update(trackedItems: List<*>) {
        augmentationController.updateAugmentations(trackedItems)
    }

    override infix fun getHighlight(identifier: String): Highlight? {
        // Reads under the controller's read lock so the map is not changed mid-lookup. An unknown
        // identifier, a missing highlight augmentation or a highlight of another type all give
        // null.
        augmentationController.readWriteLock.readLock().withLock {
            return augmentationController.augmentations[identifier]?.highlightAugmentation?.highlight as? Highlight
        }
    }

    override infix fun remove(identifier: String) {
        augmentationController.remove(identifier)
    }
}
