// Stand-in for the device manager of the handheld's system SDK (com.lovdream.devicemanager, not served): its sysfs nodes are kept in memory.
package com.lovdream.devicemanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
	private static final DeviceManager INSTANCE = new DeviceManager();
	private final Map<String, String> nodes = new ConcurrentHashMap<>();

	public static DeviceManager getInstance() {
		return INSTANCE;
	}

	public boolean writeToFile(String path, String value) {
		nodes.put(path, value);
		return true;
	}

	/** The node's content, or null if nothing was ever written to it. */
	public String readToFile(String path) {
		return nodes.get(path);
	}
}
