package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen widget: the reporter and the hours booked to him today, and the resource. */
@RunWith(BackendTestRunner.class)
public class WelvobexWidgetTest {

    @Test
    public void showsTheChosenReporterWithTodaysHoursAndTheResource() throws Exception {
        ProviderFixture f = new ProviderFixture();
        f.sync();
        // the user chooses the reporter and the resource in the settings
        ReportingSettingsDialog settings = Robolectric.buildActivity(ReportingSettingsDialog.class).setup().get();
        ((Spinner) settings.findViewById(R.id.equipment)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.reporter)).setSelection(2);
        settings.findViewById(R.id.btn_ok).performClick();
        // a Zeiterfassung of today: its hours product takes the reporter as employee
        Uri position = f.position(f.contract("type-timeclock", "Muster Anna", System.currentTimeMillis()), "d-work");
        ContentValues v = new ContentValues();
        v.put("quantity", 1.5);
        f.cr.update(position, v, null, null);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(f.context));
        View widget = widgets.getViewFor(widgets.createWidget(WelvobexWidget.class, R.layout.welvobex_widget));
        assertEquals("Muster, Anna", ((TextView) widget.findViewById(R.id.reporter)).getText().toString());
        assertEquals("1:30 h", ((TextView) widget.findViewById(R.id.work_today)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.work_yesterday).getVisibility());
        assertEquals("Traktor 1", ((TextView) widget.findViewById(R.id.equipment)).getText().toString());
    }
}
