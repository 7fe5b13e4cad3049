// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): a pool of views for augmentations.
package com.belritra.datacapture.barcode.internal;

public interface ViewPool {
}
