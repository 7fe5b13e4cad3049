package ch.torsatec.mdc.common.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

import ch.torsatec.mdc.common.R;

/**
 * A Bluetooth receipt printer (72 mm print width, 576 dots at 8 dots/mm) driven with its ESC/POS
 * command set over an RFCOMM (serial port profile) socket. Text goes out in code page 1252. Each
 * method throws a PrinterException whose message id names the failure; the socket is then closed.
 */
public class StarPrinter {

    /** MEDIUM is font B (9 dots wide, 64 columns), LARGE is font A (12 dots wide, 48 columns). */
    public enum Font { MEDIUM, LARGE }

    /** LARGE doubles the height and the width of the characters. */
    public enum Size { NORMAL, LARGE }

    public enum Bold { ON, OFF }

    public static class PrinterException extends Exception {
        private final int messageId;

        public PrinterException(int messageId, Throwable cause) {
            super(cause);
            this.messageId = messageId;
        }

        /** The id of the star_* string that tells the user what failed. */
        public int getMessageId() {
            return messageId;
        }
    }

    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final int WIDTH_DOTS = 576;
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final byte ESC = 0x1b, GS = 0x1d, DLE = 0x10, EOT = 0x04;
    /** How long a status request waits for the printer's answer. */
    private static final long STATUS_TIMEOUT_MS = 3000;

    private BluetoothSocket socket;
    private OutputStream out;
    private InputStream in;
    private int columns = WIDTH_DOTS / 12;

    /** Connects to the paired printer with the given Bluetooth address. */
    public void open(String btAddress) throws PrinterException {
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress)
                    .createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            out = new BufferedOutputStream(socket.getOutputStream());
            in = socket.getInputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            throw fail(R.string.star_open_failed, e);
        }
    }

    /** Resets the printer to font A, normal size, no tabs, selects code page 1252 and checks its state. */
    public void initPrinter() throws PrinterException {
        write(ESC, '@', ESC, 't', 16);
        columns = WIDTH_DOTS / 12;
        checkStatus();
    }

    public void setMode(Font font, Size size, Bold bold) throws PrinterException {
        int mode = (font == Font.MEDIUM ? 0x01 : 0) | (bold == Bold.ON ? 0x08 : 0) | (size == Size.LARGE ? 0x30 : 0);
        write(ESC, '!', mode);
        columns = WIDTH_DOTS / ((font == Font.MEDIUM ? 9 : 12) * (size == Size.LARGE ? 2 : 1));
    }

    /** Sets the tab stops, in columns of the current font, ascending. */
    public void setTabs(int[] tabs) throws PrinterException {
        int[] cmd = Arrays.copyOf(new int[] { ESC, 'D' }, tabs.length + 3);
        System.arraycopy(tabs, 0, cmd, 2, tabs.length);
        write(cmd);
    }

    public void print(String text) throws PrinterException {
        write(text.getBytes(CHARSET));
    }

    public void println(String text) throws PrinterException {
        print(text + "\n");
    }

    /** Without wrap, a text longer than the line is cut to one line. */
    public void println(String text, boolean wrap) throws PrinterException {
        println(wrap || text.length() <= columns ? text : text.substring(0, columns));
    }

    /** Prints left at the start and right at the end of the line; below left when both don't fit. */
    public void println(String left, String right) throws PrinterException {
        int gap = columns - left.length() - right.length();
        if (gap < 1) {
            println(left);
            left = "";
            gap = columns - right.length();
        }
        println(left + " ".repeat(Math.max(gap, 0)) + right);
    }

    /** Feeds the paper by the given number of dots. */
    public void fw(int dots) throws PrinterException {
        write(ESC, 'J', Math.min(dots, 255));
    }

    /** A horizontal rule across the paper, thickness dots high, with gap dots of paper above and below. */
    public void hl(int thickness, int gap) throws PrinterException {
        fw(gap);
        int[] black = new int[WIDTH_DOTS * thickness];
        Arrays.fill(black, Color.BLACK);
        raster(WIDTH_DOTS, thickness, black);
        fw(gap);
    }

    /** Prints the picture of the stream (e.g. a logo), shrunk to the paper's width, and closes the stream. */
    public void printBitmap(InputStream image) throws PrinterException {
        Bitmap bitmap;
        try (InputStream ignored = image) {
            bitmap = BitmapFactory.decodeStream(image);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            throw fail(R.string.star_image_write_failed, null);
        }
        if (bitmap.getWidth() > WIDTH_DOTS) {
            bitmap = Bitmap.createScaledBitmap(bitmap, WIDTH_DOTS, bitmap.getHeight() * WIDTH_DOTS / bitmap.getWidth(), true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        raster(w, h, pixels);
    }

    /** Sends what is left, checks that the printer took it and disconnects. */
    public void close() throws PrinterException {
        checkStatus();
        closeSocket();
    }

    /** GS v 0: a raster image; a pixel prints when it is opaque and dark. */
    private void raster(int width, int height, int[] argb) throws PrinterException {
        int rowBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + rowBytes * height];
        byte[] head = { GS, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8) };
        System.arraycopy(head, 0, cmd, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(cmd);
    }

    /**
     * DLE EOT 1 asks whether the printer is online; when it is not, DLE EOT 2 tells why: bit 2 the
     * cover is open, bit 5 the paper ran out. No answer counts as offline.
     */
    private void checkStatus() throws PrinterException {
        if ((status(1) & 0x08) != 0) {
            int cause = status(2);
            throw fail((cause & 0x04) != 0 ? R.string.star_cover_open
                    : (cause & 0x20) != 0 ? R.string.star_paper_empty : R.string.star_printer_offline, null);
        }
    }

    private int status(int n) throws PrinterException {
        write(DLE, EOT, n);
        try {
            out.flush();
            long end = System.currentTimeMillis() + STATUS_TIMEOUT_MS;
            while (in.available() == 0) {
                if (System.currentTimeMillis() > end) {
                    throw fail(R.string.star_printer_offline, null);
                }
                Thread.sleep(20);
            }
            return in.read();
        } catch (IOException e) {
            throw fail(R.string.star_write_failed, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw fail(R.string.star_printer_offline, e);
        }
    }

    private void write(int... bytes) throws PrinterException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        write(b);
    }

    private void write(byte[] bytes) throws PrinterException {
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw fail(R.string.star_write_failed, e);
        }
    }

    private PrinterException fail(int messageId, Exception cause) {
        closeSocket();
        return new PrinterException(messageId, cause);
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already gone
        }
        socket = null;
    }
}
