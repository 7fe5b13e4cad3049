/*
 * Polls a weighing device over a Bluetooth socket in an endless background loop. Each cycle sends
 * a request command and waits at most 500 ms for a read that runs on an executor thread. It
 * collects bytes up to a carriage return into one message string. Results go out through
 * publishProgress as a status code, and STATUS_OK is followed by the message text. The loop ends
 * only by returning after an error, and each error path closes the socket through cancel.
 */
package ch.torsatec.mdc.reporting.scale.trucks;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JaboReadWeightTask extends AsyncTask<BluetoothSocket, Object, Void> {

    /**
     * Status codes are passed as the first progress value.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_TIMEOUT = 1;
    public static int STATUS_EXCEPTION = 2;

    private static final String TAG = JaboReadWeightTask.class.getSimpleName();

    private static byte CR = 0x0D;

    private BluetoothSocket socket;
    private final String deviceAddress;
    private final String deviceName;

    InputStream in;
    OutputStream out;
    /**
     * Sent again at the start of every cycle, including after a timeout.
     */
    private byte[] requestCommand = new byte[]{'X', 'N', CR};

    public JaboReadWeightTask(String address, String name) {
        this.deviceAddress = address;
        this.deviceName = name;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    protected Void doInBackground(BluetoothSocket... params) {
        socket = params[0];
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            AcoLog.e(TAG, "could not open socket", e);
            cancel();
            return null;
        }

        StringBuilder sb = new StringBuilder();

        boolean completeMsg = false;
        // The read runs on its own thread so that the blocking socket read can be waited on with a
        // timeout.
        ExecutorService executorService = Executors.newCachedThreadPool();
        final byte[] buffer = new byte[1024];
        Callable<Integer> firstTry = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return in.read(buffer);
            }
        };

        // counts failed reads until a read succeeds, then holds the number of bytes read
        int readBytes = 0;
        // a read still pending after a timeout is awaited again instead of starting a second one
        Future<Integer> future = null;
        while (true) {
            try {
                out.write(requestCommand);
            } catch (Exception ex) {
                AcoLog.d(TAG, "Exception while write", ex);
                publishProgress(STATUS_EXCEPTION);
                cancel();
                return null;
            }

            // A new read is submitted only when no earlier read is still pending, so two reads
            // never compete for the buffer.
            if (future == null || future.isDone()) {
                future = executorService.submit(firstTry);
            }
            try {
                readBytes = future.get(500, TimeUnit.MILLISECONDS);
            } catch (TimeoutException ex) {
                // While the socket is connected, a timeout is only reported and the request is
                // sent again.
                if (params[0].isConnected()) {
                    publishProgress(STATUS_TIMEOUT);
                    continue;
                }
                AcoLog.d(TAG, "socket disconnected");
                publishProgress(STATUS_EXCEPTION);
                cancel();
                return null;
            } catch (InterruptedException e) {
                AcoLog.d(TAG, "interrupted exception");
                publishProgress(STATUS_EXCEPTION);
                cancel();
                return null;
            } catch (ExecutionException e) {
                AcoLog.d(TAG, "read exception");
                // Failures are counted without reset across timeouts; the sixth failure without a
                // successful read in between ends the task, and each earlier one waits 2 s.
                readBytes++;
                if (readBytes > 5) {
                    publishProgress(STATUS_EXCEPTION);
                    cancel();
                    return null;
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        // ignored
                    }
                    continue;
                }
            }

            // The scan stops at the first CR. Bytes after it in the same read are dropped, and
            // text without a CR is kept for the next cycle. Reading '1','2',CR,'3' publishes "12"
            // and discards '3'.
            for (int i = 0; i < readBytes; i++) {
                byte b = buffer[i];
                if (b == CR) {
                    completeMsg = true;
                    break;
                }
                sb.append((char) b);
            }

            if (completeMsg) {
                publishProgress(STATUS_OK, sb.toString());
                completeMsg = false;
                sb = new StringBuilder();
            }

            try {
                // Paces the requests to roughly one every half second plus the read time.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignored
            }
            readBytes = 0;
        }

    }

    /**
     * Nulling the socket makes a second call skip the close. cancel(true) then interrupts the
     * background thread.
     */
    public void cancel() {
        if (socket != null) {
            try {
                socket.close();
                AcoLog.d(TAG, "socket closed");
                socket = null;
            } catch (IOException e) {
                AcoLog.e(TAG, "close socket failed", e);
            }
        }
        super.cancel(true);
    }

}
