package ch.torsatec.mdc.provider.tools;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import ch.torsatec.mdc.provider.ProviderFixture;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteExporterTest {

	@Test
	public void exportedDatabasesHoldTheCommittedRows() {
		ProviderFixture f = new ProviderFixture();
		f.product("P1", "Feed");
		File dir = new SqliteExporter(f.context).doInBackground();
		try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(dir, "product.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY)) {
			assertEquals("Feed", DatabaseUtils.stringForQuery(copy, "select name from product", null));
		}
		assertEquals(4, dir.list().length);
	}
}
