package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The reporting preferences of the menu, and the renewal of sticky reports. */
@RunWith(BackendTestRunner.class)
public class ReportingSettingsTest {

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add((String) adapter.getItem(i));
        }
        return entries;
    }

    @Test
    public void settingsSaveTheirChoices() throws Exception {
        new ProviderFixture().sync();
        ReportingSettingsDialog screen = Robolectric.buildActivity(ReportingSettingsDialog.class).setup().get();
        CheckBox scanner = screen.findViewById(R.id.create_positions_with_scanner);
        assertTrue(scanner.isChecked());
        scanner.setChecked(false);
        ((CheckBox) screen.findViewById(R.id.product_search_numeric)).setChecked(true);
        // the business's resources and the members of its contact group, or none
        Spinner resource = screen.findViewById(R.id.equipment);
        Spinner reporter = screen.findViewById(R.id.reporter);
        assertEquals(Arrays.asList("Kein Gerät", "Traktor 1", "Anhaenger"), entries(resource));
        assertEquals(Arrays.asList("Kein Rapporteur", "Huber, Peter", "Muster, Anna"), entries(reporter));
        resource.setSelection(2);
        reporter.setSelection(1);
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(Preferences.isCreatePositionsWithScanner(screen));
        assertTrue(Preferences.isProductSearchNumeric(screen));
        assertTrue(Preferences.isShowAllDisposedOrders(screen));
        assertEquals("resource-2", Preferences.getResourceId(screen));
        assertEquals("contact-4", Preferences.getReporterId(screen));
    }

    @Test
    public void closedStickyReportIsRenewedForToday() {
        ProviderFixture f = new ProviderFixture();
        ContentValues sticky = new ContentValues();
        sticky.put("sticky", 1);
        f.cr.update(f.contractType("CT1", ReportType.STANDARD.ordinal()), sticky, null, null);
        f.contractType("CT2", ReportType.STANDARD.ordinal());
        Uri closed = f.contract("CT1", "Farm A", System.currentTimeMillis() - 86_400_000L);
        f.contract("CT2", "Farm B", System.currentTimeMillis() - 86_400_000L);
        ContentValues state = new ContentValues();
        state.put("contractState", Contracts.Contract.ContractState.CLOSED.ordinal());
        f.cr.update(closed, state, null, null);

        List<Uri> renewed = StickyContractsHandler.renewClosedStickyContracts(f.context);
        assertEquals(1, renewed.size());
        assertEquals("Farm A", f.string(renewed.get(0), "partnerName"));
        assertEquals("0", f.string(renewed.get(0), "contractState"));
        assertTrue(StickyContractsHandler.renewClosedStickyContracts(f.context).isEmpty());
    }
}
