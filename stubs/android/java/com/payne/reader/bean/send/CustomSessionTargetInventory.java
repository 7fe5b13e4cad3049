// Stand-in for the inventory command of the UHF reader SDK (com.payne.reader, not served): the default session and target.
package com.payne.reader.bean.send;

public class CustomSessionTargetInventory {
	public static class Builder {
		public CustomSessionTargetInventory build() {
			return new CustomSessionTargetInventory();
		}
	}
}
