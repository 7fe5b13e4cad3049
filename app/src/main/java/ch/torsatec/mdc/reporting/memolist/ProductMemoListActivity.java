package ch.torsatec.mdc.reporting.memolist;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists stored product memos. Each row can be deleted, or long-pressed to show product details.
 */
public class ProductMemoListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenOrientation = Preferences.getScreenOrientation(this);
        setRequestedOrientation(screenOrientation);

        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.memolist, null);
        setContentView(layout);
        InsetsHelper.handleInsets(layout);

        List<MemoEntry> entries = new ArrayList<>();
        // The repository yields id/name pairs, and each becomes one entry.
        ProductMemoRepository.getEntries(this).forEach((id, name) -> {
            MemoEntry entry = new MemoEntry(name, id);
            entries.add(entry);
        });
        // String.compareTo sorts case-sensitively, so uppercase names come before lowercase.
        Collections.sort(entries, (first, second) -> first.name.compareTo(second.name));

        setListAdapter(new ArrayAdapter<ProductMemoListActivity.MemoEntry>(this, R.layout.memolist_item, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are always inflated anew and convertView is not reused. Detail views added
                // by a long press therefore stay on that row object.
                ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.memolist_item, null);
                ImageButton deleteButton = item.findViewById(R.id.delete_button);
                TextView nameLabel = item.findViewById(R.id.name);

                MemoEntry entry = getItem(position);
                nameLabel.setText(entry.name);

                // Deletes from the repository first, then from the adapter, which refreshes the
                // list.
                deleteButton.setOnClickListener(v -> {
                    ProductMemoRepository.delete(entry.id, ProductMemoListActivity.this);
                    ArrayAdapter<MemoEntry> adapter = (ArrayAdapter<MemoEntry>) getListAdapter();
                    adapter.remove(entry);
                });

                // Every long press appends another detail view to the row.
                item.setOnLongClickListener(v -> {
                    LoadProductTask.ProductData productData = LoadProductTask.getProductData(
                            Uri.withAppendedPath(Products.Product.CONTENT_URI, entry.id), ProductMemoListActivity.this);

                    ViewGroup layout1 = (ViewGroup) getLayoutInflater().inflate(R.layout.product_detail, null);
                    item.addView(layout1);
                    ProductDetail.displayProductDetails(productData, layout1, null);
                    return true;
                });
                return item;
            }
        });

        ImageButton cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> finish());
    }

    /**
     * Equality is identity, so adapter.remove matches only this exact instance.
     */
    private static class MemoEntry {
        final String name;
        final String id;

        public MemoEntry(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
