// Stand-in for the UHF RFID reader interface of the reader SDK (com.payne.reader, not served).
package com.payne.reader;

import com.payne.connect.port.SerialPortHandle;
import com.payne.reader.base.Consumer;
import com.payne.reader.bean.receive.Failure;
import com.payne.reader.bean.receive.OutputPower;
import com.payne.reader.bean.receive.Success;
import com.payne.reader.bean.receive.Version;
import com.payne.reader.bean.send.InventoryConfig;
import com.payne.reader.bean.send.OutputPowerConfig;

public interface Reader {
	boolean connect(SerialPortHandle handle);

	void disconnect();

	void setCmdTimeout(long millis);

	void getFirmwareVersion(Consumer<Version> onSuccess, Consumer<Failure> onFailure);

	void getOutputPower(Consumer<OutputPower> onSuccess, Consumer<Failure> onFailure);

	void setOutputPower(OutputPowerConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure);

	void setOutputPowerUniformly(byte power, boolean temporary, Consumer<Success> onSuccess, Consumer<Failure> onFailure);

	void setInventoryConfig(InventoryConfig config);

	void startInventory(boolean repeat);

	void stopInventory();
}
