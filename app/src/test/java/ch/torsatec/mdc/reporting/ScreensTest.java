package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The screens of MainActivity's menu and the editors that the report screens start. */
@RunWith(BackendTestRunner.class)
public class ScreensTest {
    private ProviderFixture f;

    @Before
    public void setUp() {
        f = new ProviderFixture();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentValues v = new ContentValues();
        v.put("serverId", "B1");
        v.put("name", "Agro Services");
        f.cr.insert(Configuration.Business.CONTENT_URI, v);
        v = new ContentValues();
        v.put("name", "Type CT1");
        v.put("keywordlist", "Gate##Fence");
        f.cr.insert(Configuration.Keywords.CONTENT_URI, v);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static String html(Activity screen, int webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void infoShowsVersionAndDeviceId() {
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String page = html(screen, R.id.info_view);
        assertTrue(page, page.contains(screen.getString(R.string.application_name)));
        assertTrue(page, page.contains("9.35.13-mdm (91629443)"));
    }

    @Test
    public void dailySummaryListsWorkAndReports() {
        f.contractType("CT1", ReportType.STANDARD.ordinal());
        f.product("P1", "Mowing");
        ContentValues v = new ContentValues();
        v.put("worktime", 1);
        f.cr.update(Products.Product.CONTENT_URI, v, "serverId = ?", new String[] { "P1" });
        Uri contract = f.contract("CT1", "Farm A", System.currentTimeMillis());
        v = new ContentValues();
        v.put("reporterId", "R1");
        f.cr.update(contract, v, null, null);
        Uri position = f.position(contract, "P1");
        v = new ContentValues();
        v.put("quantity", 2.5);
        v.put("uom", "h");
        f.cr.update(position, v, null, null);

        DailySummaryActivity screen = Robolectric.buildActivity(DailySummaryActivity.class).setup().get();
        String page = html(screen, R.id.summary_html);
        assertTrue(page, page.contains(screen.getString(R.string.title_work_summary)));
        assertTrue(page, page.contains("Mowing"));
        assertTrue(page, page.contains("Type CT1"));
        assertFalse(screen.findViewById(R.id.date_plus).isEnabled());

        screen.findViewById(R.id.date_minus).performClick();
        page = html(screen, R.id.summary_html);
        assertFalse(page, page.contains("Mowing"));
        assertTrue(screen.findViewById(R.id.date_plus).isEnabled());
    }

    @Test
    public void businessMediaListsTheDocuments() throws Exception {
        f.sync();
        BusinessMediaActivity screen = Robolectric.buildActivity(BusinessMediaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = screen.findViewById(R.id.media_name);
        assertEquals("preisliste.pdf", name.getText().toString());
    }

    @Test
    public void editCommentReturnsItsTextWithKeywords() {
        Intent start = new Intent().putExtra(EditCommentActivity.COMMENT_KEY, "Cows").putExtra(EditCommentActivity.CONTRACT_TYPE_NAME, "Type CT1");
        EditCommentActivity screen = Robolectric.buildActivity(EditCommentActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_comma).performClick();
        ListView keywords = screen.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.keywords_container).getVisibility());
        assertEquals(2, keywords.getCount());
        keywords.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Cows, Fence ", shadowOf(screen).getResultIntent().getStringExtra(EditCommentActivity.COMMENT_KEY));
    }

    @Test
    public void editSimpleTextReturnsItsText() {
        Intent start = new Intent().putExtra(EditSimpleTextActivity.TEXT_KEY, "old").putExtra(EditSimpleTextActivity.TITLE_KEY, "Name");
        EditSimpleTextActivity screen = Robolectric.buildActivity(EditSimpleTextActivity.class, start).setup().get();
        assertEquals("Name", screen.getTitle());
        ((TextView) screen.findViewById(R.id.comment)).setText("new");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("new", shadowOf(screen).getResultIntent().getStringExtra(EditSimpleTextActivity.TEXT_KEY));
    }
}
