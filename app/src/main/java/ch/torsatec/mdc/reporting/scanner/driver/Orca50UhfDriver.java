package ch.torsatec.mdc.reporting.scanner.driver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IDriverCallback;
import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScanException;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.ScannerNotAvailableException;
import ch.torsatec.mdc.common.scannerApi.ScannerSetting;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.reporting.R;

import com.naz.serial.port.ModuleManager;
import com.payne.connect.port.SerialPortHandle;
import com.payne.reader.Reader;
import com.payne.reader.base.Consumer;
import com.payne.reader.bean.config.AntennaCount;
import com.payne.reader.bean.receive.InventoryTag;
import com.payne.reader.bean.send.CustomSessionTargetInventory;
import com.payne.reader.bean.send.InventoryConfig;
import com.payne.reader.bean.send.OutputPowerConfig;
import com.payne.reader.bean.send.PowerSingleAntenna;
import com.payne.reader.process.ReaderImpl;
import com.payne.reader.util.ArrayUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the UHF reader module. The module is powered and the serial reader is connected only
 * during a scan or while the constructor applies the configured power, and both are released again
 * afterwards.
 */
public class Orca50UhfDriver implements IScannerDriver {

    private static final String TAG = Orca50UhfDriver.class.getSimpleName();
    private static final String POWER_SETTING = "orcaUhfPower";

    private final Context context;

    private IDriverCallback listener;
    /**
     * Tag results are posted to the main looper, so listener callbacks run on the UI thread and
     * not on the reader's callback thread.
     */
    private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private Reader reader;

    /**
     * The upper limit of power, as configured in the reporting-settings (0..33).
     * 33 if not configured
     */
    private int configuredPower;

    /**
     * The actual power, as it should be temporarily set for a scan.
     * Depends on {@link #configuredPower} and {@link #setPowerLevel}
     */
    private int realPower;

    /**
     * Reports each tag's EPC, with all whitespace removed, as a single RFID_UHF barcode. Tags
     * without an EPC, or arriving while no listener is registered, are dropped.
     */
    class MyObserver implements Consumer<InventoryTag> {
        @Override
        public void accept(InventoryTag inventoryTag) throws Exception {
            AcoLog.d(TAG, "got tag");
            if (inventoryTag.getEpc() != null && listener != null) {
                String epc = inventoryTag.getEpc().replaceAll("\\s", "");
                resultHandler.post(() -> listener.onBarcodeRead(new Barcode[] {new Barcode(epc, Symbology.RFID_UHF)}));
            }
        }
    }

    public Orca50UhfDriver(Context context, Map<String, Object> configuration)
            throws ScannerNotAvailableException {
        this.context = context;
        // A missing setting falls back to 33. A present value must be an Integer, or the cast
        // throws ClassCastException.
        configuredPower = configuration.get(POWER_SETTING) != null
                ? (int) configuration.get(POWER_SETTING)
                : 33;
        realPower = configuredPower;

        // The module must be powered before the serial reader connects. If the connect fails,
        // the module is powered off again and the scanner is not available.
        powerOn();  // powerOn, then startReader
        startReader();
        if (reader == null) {
            powerOff();
            throw new ScannerNotAvailableException("cannot connect to the UHF reader");
        }
        reader.setCmdTimeout(1000);
        try {
            // Gives the freshly connected reader a pause before the settings are queried.
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            // ignore
        }
        // The settings are read asynchronously. Every branch releases the settings reader and
        // powers off, unless a scan has taken over the reader in the meantime, so the module is off
        // again once the configured power has been checked or written, even if the write failed.
        final Reader settingsReader = reader;
        Orca50UhfSettings.buildSettings(settingsReader, settings -> {
            AcoLog.d(TAG, settings.toString());

            // Values outside 0..33 are never written to the module.
            if (configuredPower >= 0 && configuredPower <= 33) {
                if (settings.getOutputPower() != configuredPower) {
                    OutputPowerConfig outputPowerConfig = OutputPowerConfig.outputPower(
                            new PowerSingleAntenna.Builder().power((byte) configuredPower).build());
                    settingsReader.setOutputPower(outputPowerConfig,
                            success -> {
                                AcoLog.d(TAG, "power changed to " + configuredPower);
                                releaseSettingsReader(settingsReader);
                            },
                            failure -> {
                                AcoLog.w(TAG, "could not change power " + failure.toString());
                                releaseSettingsReader(settingsReader);
                            }
                    );
                } else { // nothing to do
                    releaseSettingsReader(settingsReader);
                }
            } else { // power out of range
                releaseSettingsReader(settingsReader);
            }
        });
    }

    public static List<ScannerSetting> settings() {
        return Arrays.asList(new ScannerSetting(POWER_SETTING, ScannerSetting.Datatype.INTEGER,
                R.string.label_orca_output_power));
    }

    @Override
    public void setPowerLevel(TransmitterPowerLevel powerLevel) {
        // Worked example: configured 30 at 50% gives 0.5 * 30 = 15. At 25% of 33, 8.25 rounds to
        // 8.
        float percent = (float) powerLevel.getPercentage() / 100f;
        realPower = Math.round(configuredPower * percent);
        AcoLog.d(TAG, "actual power set to " + realPower +
                " (configured " + configuredPower + ")");
    }

    @Override
    public void startScan(ScanMode mode) throws ScanException {
        // A new connection is needed on every scan, because stopScan disconnects and powers off.
        powerOn(); // always powerOn, then startReader
        startReader();
        if (reader != null) {
            // if different and within 0..33, set power to record-value (and wait until successful)
            if (configuredPower != realPower && realPower >= 0 && realPower <= 33) {
                try {
                    TimeUnit.MILLISECONDS.sleep(300);
                } catch (InterruptedException e) {
                    // ignore
                }
                // The inventory starts only in the success callback. If the power write fails, no
                // scan runs for this call.
                reader.setOutputPowerUniformly((byte) realPower, true,
                        success -> {
                            AcoLog.d(TAG, "power temporary set to " + realPower);
                            startInventory();
                        },
                        failure -> {
                            // ignore
                        });
            } else { // same power, no need to set power-level
                startInventory();
            }
        }
    }

    private String asHex(byte i) {
        return ArrayUtils.bytesToHexString(new byte[] {i}, 0, 1);
    }

    private void startInventory() {
        CustomSessionTargetInventory inventory = new CustomSessionTargetInventory.Builder().build();
        InventoryConfig inventoryConfig = new InventoryConfig.Builder()
                .setInventory(inventory)
                .setOnInventoryTagSuccess(new MyObserver())
                .setOnFailure(failure -> AcoLog.w(TAG, "failure " + failure.toString()))
                .build();
        // Tags arrive through MyObserver. Inventory failures are only logged and are not passed to
        // the listener.
        reader.setInventoryConfig(inventoryConfig);
        reader.startInventory(true);
    }

    @Override
    public void stopScan() {
        if (reader != null) {
            // The inventory is stopped before disconnecting. Power-off runs even when reader is
            // null.
            reader.stopInventory();
        }
        stopReader();
        powerOff();
    }

    /**
     * Does nothing if the UHF-module cannot be powered on -> all subsequent calls must
     * handle a null-UHF-module, regardless of intermediate call of e.g. setPowerLevel
     */
    private void powerOn() {
        ModuleManager moduleManager = ModuleManager.newInstance();
        if (!moduleManager.setUHFStatus(true)) {
            AcoLog.w(TAG, "power on failed");
        } else {
            AcoLog.d(TAG, "power is ON");
        }
    }

    private void powerOff() {
        ModuleManager moduleManager = ModuleManager.newInstance();
        if (!moduleManager.setUHFStatus(false)) {
            AcoLog.w(TAG, "power off failed");
        } else {
            // The module is released only after the power-off succeeded.
            ModuleManager.newInstance().release();
            AcoLog.d(TAG, "power is OFF");
        }
    }

    @Override
    public void registerCallback(IDriverCallback listener) {
        this.listener = listener;
    }

    private void startReader() {
        // Fixed serial device at 115200 baud. A failed connect leaves reader null, so every caller
        // checks for null.
        SerialPortHandle spc = new SerialPortHandle("/dev/ttyS4", 115200);
        stopReader();
        reader = ReaderImpl.create(AntennaCount.SINGLE_CHANNEL);
        if (!reader.connect(spc)) {
            AcoLog.w(TAG, "could not connect reader");
            reader = null;
        }
    }

    private void stopReader() {
        if (reader != null) {
            reader.disconnect();
            reader = null;
        }
    }

    private void releaseSettingsReader(Reader settingsReader) {
        if (reader == settingsReader) {
            stopReader();
            powerOff();
        }
    }

    @Override
    public void destroy() {
        if (reader != null) {  // don't disconnect if not used
            reader.disconnect();
            reader = null;
        }
        ModuleManager.newInstance().release();
        AcoLog.d(TAG, "released");
    }

    @Override
    public void reconnect() throws ScannerNotAvailableException {
        // use value as it is configured, without scaling down
        realPower = configuredPower;
        AcoLog.d(TAG, "power set to configured value " + configuredPower);
    }
}
