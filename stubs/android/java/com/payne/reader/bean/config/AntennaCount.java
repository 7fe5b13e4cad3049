// Stand-in for the antenna count of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.config;

public enum AntennaCount {
	SINGLE_CHANNEL
}
