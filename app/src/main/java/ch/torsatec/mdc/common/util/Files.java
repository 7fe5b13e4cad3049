package ch.torsatec.mdc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Files {

    private Files() {
    }

    /** Reads the stream to its end as UTF-8 text; the caller closes it. */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CopyStream(is, os);
        return os.toString(StandardCharsets.UTF_8.name());
    }

    /** Copies the stream to its end; the caller closes both. */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
    }
}
