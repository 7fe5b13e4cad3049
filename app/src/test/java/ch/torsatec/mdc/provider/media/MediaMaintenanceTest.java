package ch.torsatec.mdc.provider.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaMaintenanceTest {
	private ProviderFixture f;
	private File media;
	private File orphan;
	private File temp;

	@Before
	public void setUp() throws Exception {
		f = new ProviderFixture();
		Uri product = f.product("P1", "Machine");
		ContentValues v = new ContentValues();
		v.put("mimeType", "application/pdf");
		media = new File(f.string(f.cr.insert(Products.Media.contentUri(product), v), "_data"));
		File pictures = f.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		orphan = new File(pictures, "lost.jpeg");
		temp = new File(pictures, "tempsig_torsatec.jpg");
		for (File file : new File[] { media, orphan, temp }) {
			assertTrue(file.createNewFile());
		}
	}

	@Test
	public void checkReportsOrphansAndCleanupDeletesThem() {
		String check = MediaMaintenance.tryClean(f.context, false);
		assertTrue(check, check.contains("orphaned=1 ") && check.endsWith("deleted=0"));
		assertTrue(orphan.exists());
		assertEquals(check, MediaMaintenance.getLastReport(f.context));

		String cleanup = MediaMaintenance.tryClean(f.context, true);
		assertTrue(cleanup, cleanup.endsWith("deleted=1"));
		assertFalse(orphan.exists());
		assertTrue(media.exists() && temp.exists());
	}

	@Test
	public void cleanupWaitsForOpenMediaOperations() {
		try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
			assertNull(MediaMaintenance.tryClean(f.context, true));
		}
		assertTrue(orphan.exists());
		assertTrue(MediaMaintenance.tryClean(f.context, true).endsWith("deleted=1"));
	}

	@Test
	public void truncatingDownloadsDeletesRowsAndFiles() {
		TorsatecAccount.truncatDownloads(f.context);
		assertFalse(media.exists());
		assertTrue(f.strings(Products.Product.CONTENT_URI, "_id", null).isEmpty());
	}
}
