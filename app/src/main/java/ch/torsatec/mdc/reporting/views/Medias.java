/*
 * Lists media attachments as clickable table rows and opens a tapped one in an external viewer.
 * PDF, HTML, JPEG/PNG/GIF images and plain text each get their own row layout; other MIME types
 * are left out. Each row carries its MediaData as its tag. On a click, the file behind that tag is
 * checked and passed by a FileProvider content URI in an ACTION_VIEW intent.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;

import java.io.File;

public class Medias extends TableLayout {

    static String TAG = "Medias";

    public Medias(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_medias, this, true);
    }

    public Medias(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_medias, this, true);
    }

    /**
     * Uses the standard field margins as normal and big row padding.
     */
    public void setMedias(MediaData[] medias) {
        int pad = getResources().getDimensionPixelSize(R.dimen.fld_margin_top);
        int padBig = getResources().getDimensionPixelSize(R.dimen.fld_margin_top_big);
        setMedias(medias, pad, padBig);
    }

    public void setMedias(MediaData[] medias, int pad, int padBig) {

        // Removes every child, including what the constructor inflated, so repeated calls do not
        // add up rows.
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean isLast, isFirst;
        ViewGroup row;
        for(int i=0; i < medias.length; i++) {

            // First and last refer to array positions; when the first or last entry has an
            // unsupported type, no shown row gets big padding on that side.
            isLast = i == medias.length-1;
            isFirst = i == 0;

            MediaData md = medias[i];

            if(md.getMimeType().equals("application/pdf"))
                row = (ViewGroup)inflater.inflate(R.layout.media_list_row_pdf, null);
            else if(md.getMimeType().equals("text/html"))
                row = (ViewGroup)inflater.inflate(R.layout.media_list_row_html, null);
            else if(md.getMimeType().equals("image/jpeg") || md.getMimeType().equals("image/png") || md.getMimeType().equals("image/gif"))
                row = (ViewGroup)inflater.inflate(R.layout.media_list_row_img, null);
            else if(md.getMimeType().equals("text/plain"))
                row = (ViewGroup)inflater.inflate(R.layout.media_list_row_text, null);
            else // unsupported mime type
                continue;

            ((TextView)row.findViewById(R.id.media_name)).setText(md.getName());

            // The tag lets the click listener find the media from the clicked view.
            row.setTag(md);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaData md = (MediaData)view.getTag();
                    File f = new File(md.getFileName());
                    // A missing or unreadable file is only logged; nothing is opened.
                    if(f.exists() && f.canRead()) {
                        // The content URI under the app's FileProvider authority lets the viewing
                        // app read a private file without a file path.
                        Uri uri = FileProvider.getUriForFile(getContext(), "ch.torsatec.mdc.files", f);
                        AcoLog.d(TAG, "open file " + uri + " " + md.getMimeType());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, md.getMimeType());
                        intent.setFlags(67108865);
                        // A failure to start a viewer, for example when no app handles the type,
                        // is caught and logged.
                        try {
                            getContext().startActivity(intent);
                        }
                        catch(Exception e) {
                            AcoLog.e("error", ""+e);
                        }
                    }
                    else
                        AcoLog.w(TAG, "cannot read from " + md.getFileName());
                }
            });

            // The first row gets big top padding and the last row big bottom padding; other rows
            // keep their bottom padding.
            row.setPadding(row.getPaddingLeft(), isFirst ? padBig : pad, row.getPaddingRight(), isLast ? padBig : row.getPaddingBottom());

            addView(row);
        }

    }

}
