// Stand-in for the ORCA 50's module power switch (com.naz.serial.port device SDK, not served): keeps the UHF and scan module supply states.
package com.naz.serial.port;

public class ModuleManager {
	private static final ModuleManager INSTANCE = new ModuleManager();
	private boolean uhf;
	private boolean scan;

	public static ModuleManager newInstance() {
		return INSTANCE;
	}

	public synchronized boolean setUHFStatus(boolean on) {
		uhf = on;
		return true;
	}

	public synchronized boolean getUHFStatus() {
		return uhf;
	}

	public synchronized boolean setScanStatus(boolean on) {
		scan = on;
		return true;
	}

	/** Frees the module's handles; the supply states stay as they are. */
	public void release() {
	}
}
