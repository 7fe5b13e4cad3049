package ch.torsatec.mdc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSupportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesThePictureUprightWithA90PixelThumbnailAndDropsTheTempFile() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] plain = jpeg.toByteArray();
        // As the camera writes it: an APP1 Exif segment whose one tag, orientation (0x0112), says "rotate 90".
        byte[] app1 = { (byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) ExifInterface.ORIENTATION_ROTATE_90, 0, 0, 0, 0, 0, 0 };
        File photo = tmp.newFile("temppic_torsatec.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(plain, 0, 2);
            out.write(app1);
            out.write(plain, 2, plain.length - 2);
        }

        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (CameraSupport cs = new CameraSupport(photo)) {
            cs.writeThumbnail(thumb);
            cs.writeImage(image);
        }
        Bitmap stored = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
        assertEquals(200, stored.getWidth());
        assertEquals(400, stored.getHeight());
        Bitmap small = BitmapFactory.decodeByteArray(thumb.toByteArray(), 0, thumb.size());
        assertEquals(45, small.getWidth());
        assertEquals(90, small.getHeight());
        assertFalse(photo.exists());
    }
}
