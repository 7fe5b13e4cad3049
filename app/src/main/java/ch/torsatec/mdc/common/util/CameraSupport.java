package ch.torsatec.mdc.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the JPEG that the camera app wrote to a temp file, turned upright by its EXIF orientation.
 * Closing it frees the picture and deletes the temp file.
 */
public class CameraSupport implements AutoCloseable {

    /** Thumbnails are 90 px high, like the ones of the signature capture. */
    private static final int THUMBNAIL_HEIGHT = 90;

    private final File file;
    private Bitmap picture;

    public CameraSupport(File file) throws IOException {
        this.file = file;
        Bitmap raw;
        try (InputStream in = new FileInputStream(file)) {
            raw = BitmapFactory.decodeStream(in);
        }
        if (raw == null) {
            throw new IOException("no picture in " + file);
        }
        int degrees;
        switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            picture = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), m, true);
            raw.recycle();
        } else {
            picture = raw;
        }
    }

    public void writeThumbnail(OutputStream out) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(picture,
                Math.max(1, picture.getWidth() * THUMBNAIL_HEIGHT / picture.getHeight()), THUMBNAIL_HEIGHT);
        thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        thumb.recycle();
    }

    public void writeImage(OutputStream out) {
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    @Override
    public void close() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
        file.delete();
    }
}
