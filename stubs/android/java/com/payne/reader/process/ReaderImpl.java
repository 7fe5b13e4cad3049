// Stand-in for the UHF RFID reader module of the ORCA 50 (reader SDK com.payne.reader, not served): keeps the module's output power and reports the tags that a test or run places in its field, each from the power that reaches it.
package com.payne.reader.process;

import android.util.Log;

import com.naz.serial.port.ModuleManager;
import com.payne.connect.port.SerialPortHandle;
import com.payne.reader.Reader;
import com.payne.reader.base.Consumer;
import com.payne.reader.bean.config.AntennaCount;
import com.payne.reader.bean.receive.Failure;
import com.payne.reader.bean.receive.InventoryTag;
import com.payne.reader.bean.receive.OutputPower;
import com.payne.reader.bean.receive.Success;
import com.payne.reader.bean.receive.Version;
import com.payne.reader.bean.send.InventoryConfig;
import com.payne.reader.bean.send.OutputPowerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderImpl implements Reader {
	private static final String TAG = "ReaderImpl";
	private static final int MAX_POWER = 33;
	/** The module's state outlives a connection: the stored power and the tags in its field. */
	private static volatile byte storedPower = 30;
	private static final Map<String, Integer> field = new ConcurrentHashMap<>();

	private boolean connected;
	private byte power;
	private InventoryConfig inventoryConfig;

	private ReaderImpl() {
	}

	public static Reader create(AntennaCount antennas) {
		return new ReaderImpl();
	}

	/** Places a tag (EPC as spaced hex) in the field, readable from minPower dBm on; null minPower takes it away. */
	public static void placeTag(String epc, Integer minPower) {
		if (minPower == null) {
			field.remove(epc);
		} else {
			field.put(epc, minPower);
		}
	}

	/** The module answers only while it is powered. */
	@Override
	public boolean connect(SerialPortHandle handle) {
		connected = ModuleManager.newInstance().getUHFStatus();
		power = storedPower;
		return connected;
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	@Override
	public void setCmdTimeout(long millis) {
	}

	@Override
	public void getFirmwareVersion(Consumer<Version> onSuccess, Consumer<Failure> onFailure) {
		if (check(onFailure)) {
			call(onSuccess, new Version("stand-in 1.0"));
		}
	}

	@Override
	public void getOutputPower(Consumer<OutputPower> onSuccess, Consumer<Failure> onFailure) {
		if (check(onFailure)) {
			call(onSuccess, new OutputPower(new byte[]{power}));
		}
	}

	@Override
	public void setOutputPower(OutputPowerConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
		if (setPower(config.getPower(), onFailure)) {
			storedPower = power;
			call(onSuccess, new Success());
		}
	}

	/** A temporary power holds until the connection ends; otherwise it is stored. */
	@Override
	public void setOutputPowerUniformly(byte power, boolean temporary, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
		if (setPower(power, onFailure)) {
			if (!temporary) {
				storedPower = power;
			}
			call(onSuccess, new Success());
		}
	}

	@Override
	public void setInventoryConfig(InventoryConfig config) {
		inventoryConfig = config;
	}

	/** One inventory round: each tag in the field that the current power reaches is reported once. */
	@Override
	public void startInventory(boolean repeat) {
		if (inventoryConfig == null || !check(inventoryConfig.getOnFailure())) {
			return;
		}
		for (Map.Entry<String, Integer> tag : field.entrySet()) {
			if (tag.getValue() <= power) {
				call(inventoryConfig.getOnInventoryTagSuccess(), new InventoryTag(tag.getKey()));
			}
		}
	}

	@Override
	public void stopInventory() {
	}

	private boolean setPower(byte value, Consumer<Failure> onFailure) {
		if (!check(onFailure)) {
			return false;
		}
		if (value < 0 || value > MAX_POWER) {
			call(onFailure, new Failure("power out of range: " + value));
			return false;
		}
		power = value;
		return true;
	}

	private boolean check(Consumer<Failure> onFailure) {
		if (!connected) {
			call(onFailure, new Failure("not connected"));
		}
		return connected;
	}

	private static <T> void call(Consumer<T> consumer, T value) {
		if (consumer == null) {
			return;
		}
		try {
			consumer.accept(value);
		} catch (Exception e) {
			Log.w(TAG, "callback failed", e);
		}
	}
}
