package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen widget: the reporter and the hours booked to him today. */
@RunWith(RobolectricTestRunner.class)
public class WelvobexWidgetTest {

    @Test
    public void showsReporterAndTodaysHours() {
        ProviderFixture f = new ProviderFixture();
        ContentValues v = new ContentValues();
        v.put("serverId", "R1");
        v.put("name", "Anna Muster");
        f.cr.insert(Contacts.Contact.CONTENT_URI, v);
        Preferences.getEditor(f.context).setReporterId("R1").apply();
        f.contractType("CT1", ReportType.STANDARD.ordinal());
        f.product("P1", "Mowing");
        Uri position = f.position(f.contract("CT1", "Farm A", System.currentTimeMillis()), "P1");
        v = new ContentValues();
        v.put("quantity", 135.0);
        v.put("uom", "min");
        f.cr.update(position, v, null, null);
        f.config(Contracts.ConfigPosition.contentUri(position), "employee", ConfigEditor.values()[0], DataType.values()[0], "stringValue", "R1");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(f.context));
        View widget = widgets.getViewFor(widgets.createWidget(WelvobexWidget.class, R.layout.welvobex_widget));
        assertEquals("Anna Muster", ((TextView) widget.findViewById(R.id.reporter)).getText().toString());
        assertEquals("2:15 h", ((TextView) widget.findViewById(R.id.work_today)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.work_yesterday).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.equipment).getVisibility());
    }
}
