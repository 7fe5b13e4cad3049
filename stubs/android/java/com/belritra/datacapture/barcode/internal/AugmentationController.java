// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): keeps one augmentation per tracked item while running.
package com.belritra.datacapture.barcode.internal;

import com.belritra.datacapture.core.internal.sdk.common.async.MainThreadHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AugmentationController {
	public static class HighlightAugmentation {
		public final Object highlight;

		HighlightAugmentation(Object highlight) {
			this.highlight = highlight;
		}
	}

	public static class Augmentation {
		public final HighlightAugmentation highlightAugmentation;

		Augmentation(HighlightAugmentation highlightAugmentation) {
			this.highlightAugmentation = highlightAugmentation;
		}
	}

	public final AtomicBoolean isRunning = new AtomicBoolean(false);
	public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	public final Map<String, Augmentation> augmentations = new HashMap<>();
	private final AugmentationDataFactory factory;

	public AugmentationController(AugmentationDataFactory factory, AugmentationOverlay overlay,
			MainThreadHelper mainThreadHelper, ViewPool highlightViewPool, ViewPool annotationViewPool) {
		this.factory = factory;
	}

	/** Items are keyed by their string form; items no longer tracked lose their augmentation. */
	public void updateAugmentations(List<?> trackedItems) {
		if (!isRunning.get()) {
			return;
		}
		readWriteLock.writeLock().lock();
		try {
			Map<String, Augmentation> next = new HashMap<>();
			for (Object item : trackedItems) {
				String id = String.valueOf(item);
				Augmentation a = augmentations.get(id);
				next.put(id, a != null ? a : factory.create(item));
			}
			augmentations.clear();
			augmentations.putAll(next);
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}

	public void remove(String identifier) {
		readWriteLock.writeLock().lock();
		try {
			augmentations.remove(identifier);
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}

	public void clear() {
		readWriteLock.writeLock().lock();
		try {
			augmentations.clear();
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}
}
