/*
 * Shows the pictures of one contract one at a time, with previous/next stepping, optional deletion
 * and a hand-off to sketch editing. onCreate reads the start picture and contract URIs from the
 * intent and calls loadContractData. Its task result sets contractData and the button states, and
 * shows startPicture once. displayPicture records currentPicture, loads it through Glide and
 * updates the navigation buttons from getCurrentPictureIndex. The button handlers do nothing while
 * contractData is null.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.polites.android.GestureImageView;

import net.welvobex.base.codes.ReportingAddOn;

public class PictureViewerActivity extends Activity
{
    public final static String CONTRACT_URI_KEY = "contract";
    public final static String PICTURE_URI_KEY = "picture";
    public static final String READ_ONLY_KEY = "readonly";
    private static final String TAG = "PictureViewerActivity";

    /**
     * When true, the delete and edit buttons are hidden.
     */
    boolean                 readOnly = false;
    Uri                     currentPicture;
    /**
     * Picture to show after the next contract load; it is cleared once shown and is set again by
     * delete.
     */
    Uri                     startPicture;
    LoadContractTask.ContractData contractData;

    ImageButton nextButton;
    ImageButton previousButton;
    ImageButton deleteButton;
    ImageButton editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.picture_viewer, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);


        // The extras bundle must be present; both URIs are read as parcelable extras.
        if (getIntent() != null)
        {
            startPicture = getIntent().getExtras().getParcelable(PICTURE_URI_KEY);
            Uri contractUri = getIntent().getExtras().getParcelable(CONTRACT_URI_KEY);
            readOnly = getIntent().getBooleanExtra(READ_ONLY_KEY, false);
            loadContractData(contractUri);
        }

        previousButton = findViewById(R.id.prev_button);
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (contractData == null)
                {
                    AcoLog.d(TAG, "contractData was null");
                    return;
                }

                // At index 0 the index stays 0, so the first picture is simply shown again.
                int currentIndex = getCurrentPictureIndex();
                if (currentIndex < 0)
                {
                    AcoLog.d(TAG, "current Picture not found");
                    return;
                }
                else if (currentIndex > 0)
                {
                    currentIndex -= 1;
                }

                displayPicture(contractData.getPictures()[currentIndex].getPictureUri());
            }
        });
        nextButton = (ImageButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (contractData == null)
                {
                    AcoLog.d(TAG, "contractData was null");
                    return;
                }

                // On the last index the index stays on the last picture.
                int currentIndex = getCurrentPictureIndex();
                if (currentIndex < 0)
                {
                    AcoLog.d(TAG, "current Picture not found");
                    return;
                }
                else if (currentIndex < contractData.getPictures().length - 1)
                {
                    currentIndex += 1;
                }
                else
                {
                    currentIndex = contractData.getPictures().length - 1;
                }

                displayPicture(contractData.getPictures()[currentIndex].getPictureUri());
            }
        });

        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> finish());

        deleteButton = findViewById(R.id.delete_button);
        // Stays disabled until loadContractData sees an OPEN or READY contract in a view that is
        // not read-only.
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(v ->
        {
            if (contractData != null && currentPicture != null)
            {
                int count = contractData.getPictures().length;
                int currentIndex = getCurrentPictureIndex();

                // Computed before deleting: with one picture the viewer closes afterwards. The
                // next picture to show is the following one, or the first when the last is
                // deleted. For example, with 3 pictures, deleting index 2 shows index 0, and
                // deleting index 1 shows the former index 2.
                boolean deletedAll = count <= 1;
                if (currentIndex < count - 1)
                {
                    startPicture = contractData.getPictures()[currentIndex + 1].getPictureUri();
                }
                else
                {
                    startPicture = contractData.getPictures()[0].getPictureUri();
                }

                getContentResolver().delete(currentPicture, null, null);

                if (deletedAll)
                {
                    finish();
                }
                else
                {
                    // Reloads the contract so the picture array no longer includes the deleted
                    // entry, then shows startPicture.
                    loadContractData(contractData.getContractUri());
                }
            }
        });

        editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(view ->
        {
            if (contractData != null && currentPicture != null)
            {
                // Opens DrawSketchActivity on the current picture URI and closes the viewer.
                Intent intent = new Intent("torsatec.DrawSketch.Picture", currentPicture, this, DrawSketchActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    void loadContractData(Uri contractUri)
    {
        new LoadContractTask(this, true, false)
        {
            // Edit is visible only if the contract type has the DRAW_SKETCH add-on and the view is
            // not read-only. Delete is visible whenever the view is not read-only, but enabled
            // only for OPEN or READY contracts.
            @Override
            protected void onPostExecute(ContractData contractData)
            {
                editButton.setVisibility(contractData != null && contractData.getContractType().getAddOns().contains(ReportingAddOn.DRAW_SKETCH) && !readOnly ? View.VISIBLE : View.GONE);
                deleteButton.setVisibility(!readOnly ? View.VISIBLE : View.GONE);
                PictureViewerActivity.this.contractData = contractData;

                if (contractData != null && !readOnly)
                {
                    deleteButton.setEnabled((contractData.getContractState() == Contracts.Contract.ContractState.OPEN || contractData.getContractState() == Contracts.Contract.ContractState.READY));
                }

                // startPicture is shown once and then cleared, so a later reload without a new
                // start picture does not change the displayed picture.
                if (startPicture != null && contractData != null)
                {
                    displayPicture(startPicture);
                    startPicture = null;
                }
            }
        }.execute(contractUri);
    }

    /**
     * Both the disk and memory caches are turned off, so the image is read from the URI on every
     * display. CENTER_INSIDE downsampling and RGB_565 decoding reduce bitmap memory.
     */
    void displayPicture(Uri uri)
    {
        AcoLog.d(TAG, "display " + uri);

        currentPicture = uri;
        GestureImageView imageView = findViewById(R.id.image);

        Glide.with(this)
                .load(uri)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>()
                {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        if (e != null)
                        {
                            AcoLog.e(TAG, "could not open picture", e);
                            AcoLog.submitException(e);
                        }
                        else
                        {
                            AcoLog.e(TAG, "could not open picture");
                        }

                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        return false;
                    }
                })
                .into(imageView);

        // Previous is enabled from index 1 on, and next up to the second-last index; an index of
        // -1 disables previous.
        int currentIndex = getCurrentPictureIndex();
        previousButton.setEnabled(currentIndex > 0);
        nextButton.setEnabled(currentIndex < contractData.getPictures().length - 1);

    }

    @Override
    protected void onDestroy()
    {
        // Clears any pending or finished Glide request bound to the image view before the activity
        // goes away.
        GestureImageView imageView = findViewById(R.id.image);
        if (imageView != null)
        {
            Glide.with(this).clear(imageView);
        }

        super.onDestroy();
    }

    /**
     * Linear scan with no break, so the last matching URI wins; returns -1 if currentPicture is
     * not in the array. It needs contractData to be non-null.
     */
    protected int getCurrentPictureIndex()
    {
        int result = -1;
        for (int i = 0; i < contractData.getPictures().length; i++)
        {
            if (contractData.getPictures()[i].getPictureUri().equals(currentPicture))
            {
                result = i;
            }
        }

        return result;
    }
}
