package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Sketches drawn on a contract or over one of its pictures, and the picture viewer. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchAndPicturesTest {
	private ProviderFixture f;
	private Uri contract;

	@Before
	public void setUp() throws Exception {
		f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		f.sync();
		contract = f.contract("c-pictures", "Muster Anna", System.currentTimeMillis());
	}

	private Uri photo(int width, int height) throws Exception {
		ContentValues v = new ContentValues();
		v.put("type", Contracts.Picture.Type.FOTO.ordinal());
		v.put("thumbnail", new byte[] { 1 });
		Uri picture = f.cr.insert(Contracts.Picture.contentUri(contract), v);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation(); OutputStream out = f.cr.openOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return picture;
	}

	private Bitmap image(Uri picture) throws Exception {
		try (InputStream in = f.cr.openInputStream(picture)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** draws a black stroke from (10,10) to (60,60) and saves */
	private void drawAndSave(DrawSketchActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View sketch = activity.findViewById(R.id.sketch);
		long t = SystemClock.uptimeMillis();
		sketch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		sketch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 35, 35, 0));
		sketch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 60, 0));
		activity.findViewById(R.id.btn_save).performClick();
		assertTrue(activity.isFinishing());
	}

	private static boolean dark(Bitmap bitmap, int x, int y) {
		return Color.red(bitmap.getPixel(x, y)) < 100;
	}

	@Test
	public void newSketch() throws Exception {
		Intent intent = new Intent(DrawSketchActivity.ACTION_NEW_SKETCH, contract, f.context, DrawSketchActivity.class);
		drawAndSave(Robolectric.buildActivity(DrawSketchActivity.class, intent).setup().get());

		List<String> ids = f.strings(Contracts.Picture.contentUri(contract), "_id", "type = ?",
				String.valueOf(Contracts.Picture.Type.SKETCH.ordinal()));
		assertEquals(1, ids.size());
		Uri sketch = Uri.withAppendedPath(Contracts.Picture.contentUri(contract), ids.get(0));
		Bitmap saved = image(sketch);
		assertTrue(dark(saved, 35, 35));
		assertFalse(dark(saved, 60, 10));
	}

	@Test
	public void sketchOverAPicture() throws Exception {
		Uri picture = photo(400, 200);
		Intent intent = new Intent(DrawSketchActivity.ACTION_EDIT_PICTURE, picture, f.context, DrawSketchActivity.class);
		drawAndSave(Robolectric.buildActivity(DrawSketchActivity.class, intent).setup().get());

		assertEquals(1, f.strings(Contracts.Picture.contentUri(contract), "_id", null).size());
		Bitmap saved = image(picture);
		assertEquals(2.0, (double) saved.getWidth() / saved.getHeight(), 0.05);   // cut to the picture's shape
		assertTrue(dark(saved, 35, 35));
	}

	@Test
	public void browseAndDeletePictures() throws Exception {
		Uri first = photo(40, 30);
		Uri second = photo(40, 30);
		Intent intent = new Intent(f.context, PictureViewerActivity.class);
		intent.putExtra(PictureViewerActivity.CONTRACT_URI_KEY, contract);
		intent.putExtra(PictureViewerActivity.PICTURE_URI_KEY, first);
		PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(viewer.findViewById(R.id.prev_button).isEnabled());
		assertTrue(viewer.findViewById(R.id.next_button).isEnabled());

		viewer.findViewById(R.id.next_button).performClick();
		assertEquals(1, viewer.getCurrentPictureIndex());
		assertFalse(viewer.findViewById(R.id.next_button).isEnabled());

		viewer.findViewById(R.id.delete_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(first.getLastPathSegment()), f.strings(Contracts.Picture.contentUri(contract), "_id", null));
		assertEquals(0, viewer.getCurrentPictureIndex());
		assertFalse(viewer.isFinishing());

		viewer.findViewById(R.id.delete_button).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(0, f.strings(Contracts.Picture.contentUri(contract), "_id", null).size());
	}
}
