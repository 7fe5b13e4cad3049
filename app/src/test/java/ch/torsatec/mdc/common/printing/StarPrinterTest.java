package ch.torsatec.mdc.common.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ch.torsatec.mdc.common.R;

/** The printer is Robolectric's Bluetooth socket: the test reads what was sent and answers the status requests. */
@RunWith(RobolectricTestRunner.class)
public class StarPrinterTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final int ONLINE = 0x12, OFFLINE = 0x1a;

    @Before
    public void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The socket StarPrinter will get; its status answers are queued, what it sends goes to the returned pipe. */
    private PipedInputStream printer(int... statusAnswers) throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(StarPrinter.SERIAL_PORT);
        PipedInputStream sent = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sent));
        for (int answer : statusAnswers) {
            shadowOf(socket).getInputStreamFeeder().write(answer);
        }
        return sent;
    }

    @Test
    public void printsTextColumnsAndRuleAsCommandStream() throws Exception {
        PipedInputStream sent = printer(ONLINE, ONLINE);
        StarPrinter p = new StarPrinter();
        p.open(ADDRESS);
        p.initPrinter();
        p.setTabs(new int[] { 9, 15 });
        p.setMode(StarPrinter.Font.MEDIUM, StarPrinter.Size.NORMAL, StarPrinter.Bold.ON);
        p.println("Total", "12.50");
        p.setMode(StarPrinter.Font.LARGE, StarPrinter.Size.NORMAL, StarPrinter.Bold.OFF);
        p.println("x".repeat(60), false);
        p.hl(1, 10);
        p.close();

        byte[] out = new byte[sent.available()];
        sent.read(out);
        StringBuilder expected = new StringBuilder()
                .append("\u001b@\u001bt\u0010\u0010\u0004\u0001")            // reset, code page 1252, status
                .append("\u001bD\u0009\u000f\u0000")                          // tabs 9 and 15
                .append("\u001b!\u0009")                                      // font B, bold
                .append("Total").append(" ".repeat(64 - 10)).append("12.50\n") // 64 columns of font B
                .append("\u001b!\u0000")
                .append("x".repeat(48)).append('\n')                           // cut to 48 columns of font A
                .append("\u001bJ\n")                                           // 10 dots above the rule
                .append("\u001dv0\u0000\u0048\u0000\u0001\u0000");             // 72 bytes x 1 row
        byte[] head = expected.toString().getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(head, Arrays.copyOf(out, head.length));
        byte[] rule = Arrays.copyOfRange(out, head.length, head.length + 72);
        byte[] black = new byte[72];
        Arrays.fill(black, (byte) 0xff);
        assertArrayEquals(black, rule);
        assertEquals("\u001bJ\n\u0010\u0004\u0001",
                new String(out, head.length + 72, out.length - head.length - 72, StandardCharsets.ISO_8859_1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printsALogoAsRasterOfItsDarkPixels() throws Exception {
        Bitmap logo = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        for (int x = 0; x < 9; x++) {
            logo.setPixel(x, x < 8 ? 0 : 1, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);

        PipedInputStream sent = printer(ONLINE);
        StarPrinter p = new StarPrinter();
        p.open(ADDRESS);
        p.printBitmap(new ByteArrayInputStream(png.toByteArray()));
        p.close();
        byte[] out = new byte[sent.available()];
        sent.read(out);
        assertArrayEquals(new byte[] { 0x1d, 'v', '0', 0, 2, 0, 2, 0, (byte) 0xff, 0, 0, (byte) 0x80, 0x10, 4, 1 }, out);
    }

    @Test
    public void reportsPrinterFailuresByMessage() throws Exception {
        assertFailure(R.string.star_cover_open, OFFLINE, 0x16);
        assertFailure(R.string.star_paper_empty, OFFLINE, 0x32);
        assertFailure(R.string.star_printer_offline, OFFLINE, 0x12);

        printer();
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(StarPrinter.SERIAL_PORT).close();   // out of reach
        try {
            new StarPrinter().open(ADDRESS);
            fail();
        } catch (StarPrinter.PrinterException e) {
            assertEquals(R.string.star_open_failed, e.getMessageId());
        }
    }

    private void assertFailure(int messageId, int... answers) throws Exception {
        printer(answers);
        StarPrinter p = new StarPrinter();
        p.open(ADDRESS);
        try {
            p.initPrinter();
            fail();
        } catch (StarPrinter.PrinterException e) {
            assertEquals(messageId, e.getMessageId());
        }
    }
}
