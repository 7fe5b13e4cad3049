/*
 * Lets the user draw freehand on a FreeDrawView, either on a blank white canvas for a new sketch
 * or over an existing picture read from a content URI, and stores the result through the content
 * resolver. onCreate wires the pen, marker, undo, redo, save and cancel buttons, then picks the
 * mode from the intent action. Only ACTION_NEW_SKETCH starts a blank sketch; any other action
 * treats the intent data as the picture to edit. In edit mode the picture is scaled to the view
 * after the first layout, and the scaled size kept in scaledWidth and scaledHeight later tells
 * save how far to crop the drawing. save renders the view into a bitmap, stores a thumbnail in the
 * picture row and writes the full image as JPEG.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.reporting.R;

import com.rm.freedrawview.FreeDrawView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DrawSketchActivity extends Activity {

    /**
     * Intent actions for starting this activity; only ACTION_NEW_SKETCH is tested, so the two edit
     * actions, or no action at all, all take the edit-picture path.
     */
    public static final String ACTION_EDIT_PICTURE = "torsatec.DrawSketch.Picture";
    public static final String ACTION_NEW_SKETCH = "torsatec.DrawSketch.New";
    public static final String ACTION_EDIT_SKETCH = "torsatec.DrawSketch.Edit";

    private static final String TAG = DrawSketchActivity.class.getSimpleName();

    /**
     * Set only for a new sketch; it is the parent under which save inserts the new picture row.
     */
    private Uri contractUri;
    /**
     * Set only in edit mode; while null, save inserts a new row instead of updating this one.
     */
    private Uri pictureUri;
    /**
     * Stays 0 for a new sketch, which save uses to skip cropping; in edit mode it is filled once
     * the view has been laid out.
     */
    private int scaledWidth;
    private int scaledHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup main = (ViewGroup) getLayoutInflater().inflate(R.layout.draw_sketch, null);
        setContentView(main);

        InsetsHelper.handleInsets(main);

        // Final so the button listeners below can use the same view.
        final FreeDrawView drawView = findViewById(R.id.sketch);
        ImageButton btn = findViewById(R.id.btn_black_pencil);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.setPaintWidthDp(2.0f);
                drawView.setPaintColor(getResources().getColor(R.color.draw_black));
                drawView.setPaintAlpha(255);
                toggleColors(view);
            }
        });
        // Starts with the black pencil settings, and toggleColors marks that button as the
        // selected one.
        drawView.setPaintWidthDp(2.0f);
        drawView.setPaintColor(getResources().getColor(R.color.draw_black));
        drawView.setPaintAlpha(255);
        toggleColors(btn);

        btn = findViewById(R.id.btn_blue_pencil);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.setPaintWidthDp(2.0f);
                drawView.setPaintColor(getResources().getColor(R.color.draw_blue));
                drawView.setPaintAlpha(255);
                toggleColors(view);
            }
        });

        btn = findViewById(R.id.btn_red_pencil);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.setPaintWidthDp(2.0f);
                drawView.setPaintColor(getResources().getColor(R.color.draw_red));
                drawView.setPaintAlpha(255);
                toggleColors(view);
            }
        });

        btn = findViewById(R.id.btn_marker);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker draws a wide 20 dp stroke at alpha 80 of 255, so lines beneath it
                // stay visible.
                drawView.setPaintWidthDp(20.0f);
                drawView.setPaintColor(getResources().getColor(R.color.draw_marker));
                drawView.setPaintAlpha(80);
                toggleColors(view);
            }
        });

        btn = findViewById(R.id.btn_undo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.undoLast();
            }
        });

        btn = findViewById(R.id.btn_redo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.redoLast();
            }
        });

        btn = findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish follows save directly, so the result is not set here.
                save();
                finish();
            }
        });

        btn = findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        // Without an intent there is neither a contract nor a picture to work on.
        if (intent == null) {
            finish();
            return;
        }

        if (ACTION_NEW_SKETCH.equals(intent.getAction())) {
            contractUri = intent.getData();
            // A new sketch has no picture, so it draws on plain white.
            drawView.setBackgroundColor(Color.WHITE);
        } else {
            pictureUri = intent.getData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for a
            // background that needs no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream in = null;
            // If the picture cannot be opened, the error is logged and reported and the activity
            // closes without a result.
            try {
                in = getContentResolver().openInputStream(pictureUri);
            } catch (FileNotFoundException fnf) {
                AcoLog.e(TAG, "could not open picture", fnf);
                AcoLog.submitException(fnf);
                finish();
                return;
            }
            final Bitmap picture;
            try {
                picture = BitmapFactory.decodeStream(in, null, options);
            } finally {
                try {
                    in.close();
                } catch (Exception x) {
                    // don't care
                }
            }

            // The orientation is picked to match the picture's shape; a square picture falls into
            // the landscape branch.
            if (picture.getHeight() > picture.getWidth())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // The view's measured size is only known after layout, so the scaling waits for the
            // first global layout pass.
            main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the scaling runs only once, not on every later layout
                    // pass.
                    main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The smaller ratio keeps the whole picture inside the view: a 3000×4000
                    // picture in a 1000×1600 view gives min(1600/4000, 1000/3000) = 0.333, so the
                    // scaled size is 1000×1333.
                    float factor = Math.min((float) drawView.getMeasuredHeight() / picture.getHeight(), (float) drawView.getMeasuredWidth() / picture.getWidth());
                    scaledHeight = (int) (factor * picture.getHeight());
                    scaledWidth = (int) (factor * picture.getWidth());
                    Bitmap background = Bitmap.createScaledBitmap(picture, scaledWidth, scaledHeight, false);
                    BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), background);
                    // Anchored top-left so any unused space lies to the right or below, which
                    // matches save cropping from the origin.
                    backgroundDrawable.setGravity(Gravity.TOP | Gravity.START);
                    drawView.setBackground(backgroundDrawable);
                }
            });
        }
    }

    /**
     * getDrawScreenshot hands the rendered drawing to the callback. There the drawing is cropped
     * to the scaled picture in edit mode, reduced to a thumbnail stored as PNG in the "thumbnail"
     * column, and then a row is inserted or updated before the full image is written as JPEG to
     * that row's stream. Any exception is logged and reported, and the bitmaps are recycled in
     * every case.
     */
    private void save() {
        FreeDrawView drawView = (FreeDrawView) findViewById(R.id.sketch);
        drawView.getCurrentViewStateAsSerializable();
        drawView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {

            @Override
            public void onDrawCreated(Bitmap draw) {
                Bitmap sketch = null;
                Bitmap thumb = null;
                try {
                    ContentValues cv = new ContentValues();
                    // Only non-zero after edit-mode layout, so a new sketch keeps the full
                    // drawing.
                    if (scaledWidth != 0) {
                        // Capped by the drawing's own size, so the crop never exceeds the rendered
                        // bitmap.
                        int h = Math.min(scaledHeight, draw.getHeight());
                        int w = Math.min(scaledWidth, draw.getWidth());
                        sketch = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Paint p = new Paint();
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        Canvas canvas = new Canvas(sketch);
                        // Drawing at the origin into the smaller w×h bitmap keeps only the
                        // top-left part, where the scaled picture sits.
                        canvas.drawBitmap(draw, 0, 0, null);

                        // clear everything outside the scaled background picture
                        canvas.drawRect(0, h, draw.getWidth(), draw.getHeight(), p);
                        canvas.drawRect(w, 0, draw.getWidth(), h, p);
                    } else {
                        sketch = draw;
                    }
                    // The thumbnail fits in 120 px: for a 1333×1000 sketch, min(120/1000,
                    // 120/1333) = 0.09 gives 120×90.
                    float factor = Math.min(120.0f / sketch.getHeight(), 120.0f / sketch.getWidth());
                    thumb = ThumbnailUtils.extractThumbnail(sketch, (int) (factor * sketch.getWidth()), (int) (factor * sketch.getHeight()));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on it.
                    thumb.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
                    cv.put("thumbnail", baos.toByteArray());

                    Uri picture = null;
                    // New sketches get the SKETCH type and are inserted under the contract; insert
                    // returns the new row's URI, which the image is then written to.
                    if (pictureUri == null) {
                        cv.put("type", Contracts.Picture.Type.SKETCH.ordinal());
                        picture = getContentResolver().insert(Contracts.Picture.contentUri(contractUri), cv);
                    } else {
                        picture = pictureUri;
                        // On edit only the thumbnail column is updated; the row's other values
                        // stay as they were.
                        getContentResolver().update(pictureUri, cv, null, null);
                    }

                    // The stream is closed by its own try-with-resources before the
                    // MediaMaintenance scope ends.
                    try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
                        try (OutputStream out = getContentResolver().openOutputStream(picture)) {
                            sketch.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                    }
                } catch (Exception x) {
                    AcoLog.e(TAG, "unable to save sketch", x);
                    AcoLog.submitException(x);
                } finally {
                    // Each recycle is guarded on its own, so a null thumb after an early failure
                    // does not skip recycling the other bitmaps.
                    try {
                        draw.recycle();
                    } catch (Exception x) {
                        // don't care
                    }
                    try {
                        thumb.recycle();
                    } catch (Exception x) {
                        // don't care
                    }
                    try {
                        sketch.recycle();
                    } catch (Exception x) {
                        // don't care
                    }
                }
            }

            @Override
            public void onDrawCreationError() {
                // Only logged; since finish was already called after save, nothing is stored in
                // this case.
                AcoLog.e(TAG, "creation error");
            }
        });
    }

    /**
     * Marks the tapped button as selected and clears the selected state of the other three of the
     * four tool buttons; undo, redo, save and cancel are not touched.
     */
    private void toggleColors(View view) {
        int[] btnids = new int[] { R.id.btn_black_pencil, R.id.btn_blue_pencil, R.id.btn_red_pencil, R.id.btn_marker };
        for (int i = 0; i < btnids.length; i++) {
            int id = btnids[i];
            View btn = findViewById(id);
            btn.setSelected(view.getId() == id);
        }
    }
}
