package ch.torsatec.mdc.reporting.memolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.reporting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product memo list: noted products are listed by name, shown in detail and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProductMemoListTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addShowAndDelete() {
        ProviderFixture f = new ProviderFixture();
        f.product("P1", "oats");
        f.product("P2", "Barley");
        assertTrue(ProductMemoRepository.isEmpty(f.context));
        ProductMemoRepository.addProduct("P1", "oats", f.context);
        ProductMemoRepository.addProduct("P2", "Barley", f.context);

        ProductMemoListActivity screen = Robolectric.buildActivity(ProductMemoListActivity.class).setup().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Barley", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        ViewGroup oats = (ViewGroup) row(list, 1);
        assertTrue(oats.performLongClick());
        assertEquals(2, oats.getChildCount());

        row(list, 0).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[P1]", ProductMemoRepository.getEntries(f.context).keySet().toString());

        ProductMemoRepository.delete("P1", f.context);
        assertTrue(ProductMemoRepository.isEmpty(f.context));
        screen.findViewById(R.id.cancel_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
