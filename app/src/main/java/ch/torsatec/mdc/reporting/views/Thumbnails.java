/*
 * Displays a horizontally scrolling row of picture thumbnails and reports taps back by picture
 * URI. setImages builds one ImageView per picture and stores its URI as a view tag. The two shared
 * listeners read that tag and forward it to the registered Thumbnails.OnClickListener. A short tap
 * forwards onClick whenever a listener is set. A long press offers a delete menu only when a
 * listener is set and the view is not read-only, and forwards that choice as onLongClick.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.R;

public class Thumbnails extends HorizontalScrollView {

    /**
     * Gates only the long-press delete menu; taps still reach the listener while read-only.
     */
    private boolean isReadOnly;
    public interface OnClickListener {
        void onClick(Uri pictureUri);
        void onLongClick(Uri pictureUri);
    }

    Thumbnails.OnClickListener onClickListener;

    private LinearLayout container;

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public Thumbnails(Context ctx) {
        super(ctx);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(R.layout.fld_thumbnails, this, true);

        this.container = (LinearLayout) findViewById(R.id.image_container);
    }

    /**
     * Clears the previous thumbnails first, so each call replaces the whole row. One LayoutParams
     * instance, with wrap width, full height and 4/2/2/2 pixel margins, is shared by every image.
     */
    public void setImages(LoadContractTask.PictureData[] pictures) {
        this.container.removeAllViews();
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(4, 2, 2, 2);
        for (LoadContractTask.PictureData image : pictures) {
            final ImageView v = new ImageView(this.getContext());
            v.setTag(R.id.tag_uri, image.getPictureUri());
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            v.setPadding(1,1,1,1);
            v.setBackgroundColor(getResources().getColor(android.R.color.black));
            v.setLayoutParams(lp);
            v.setImageBitmap(image.getThumbnail());
            v.setBackground(getResources().getDrawable(R.drawable.black_border));
            container.addView(v);
        }
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, since the parameter type is
     * Thumbnails.OnClickListener. The listener is read at click time, so it can be set before or
     * after setImages.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener =  onClickListener;
    }

    /**
     * Returns true in every case, which consumes the long press so no plain click follows. It
     * vibrates for 150 ms even when no menu is shown.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            if (onClickListener != null && !isReadOnly) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.thumbnail_context_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the delete item is handled; any other item returns false and is
                        // left to default handling.
                        if(item.getItemId() == R.id.delete) {
                            onClickListener.onLongClick((Uri) v.getTag(R.id.tag_uri));
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }

            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(150);

            return true;
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onClick((Uri) v.getTag(R.id.tag_uri));
            }
        }
    };
}
