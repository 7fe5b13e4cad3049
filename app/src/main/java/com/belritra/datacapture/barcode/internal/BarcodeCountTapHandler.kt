/*
 * Routes a tap on a tracked barcode to the matching callback on the basic overlay, chosen from its
 * scan status, list status and not-in-list status. Implementing Function4 lets an instance be
 * passed wherever a four-argument listener lambda is expected.
 */
package com.belritra.datacapture.barcode.internal

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus
import com.belritra.datacapture.barcode.count.ui.overlay.BarcodeCountBasicOverlay

internal class BarcodeCountTapHandler(
    private val overlay: BarcodeCountBasicOverlay
) : Function4<TrackedBarcode, ScanStatus, ListStatus, NativeBarcodeCountNotInListStatus, Unit> {

    override fun invoke(
        barcode: TrackedBarcode,
        scanStatus: ScanStatus,
        listStatus: ListStatus,
        notInListStatus: NativeBarcodeCountNotInListStatus
    ) {
        when (scanStatus) {
            ScanStatus.SCANNED -> when (listStatus) {
                ListStatus.UNKNOWN, ListStatus.NOT_APPLICABLE -> {
                    overlay.didTapScannedBarcode(barcode)
                }

                // During list scanning, ACCEPTED and REJECTED get their own callbacks, and every
                // other not-in-list value falls through to the not-in-list tap.
                ListStatus.LIST_SCANNING -> when (notInListStatus) {
                    NativeBarcodeCountNotInListStatus.ACCEPTED -> overlay.didTapAcceptedBarcode(barcode)
                    NativeBarcodeCountNotInListStatus.REJECTED -> overlay.didTapRejectedBarcode(barcode)
                    else -> overlay.didTapNotInListBarcode(barcode)
                }
            }

            // Filtered barcodes take this branch whatever their list status and not-in-list status
            // are.
            ScanStatus.FILTERED -> overlay.didTapFilteredBarcode(barcode)
        }
    }
}
