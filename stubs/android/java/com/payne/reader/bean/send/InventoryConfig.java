// Stand-in for the inventory settings of the UHF reader SDK (com.payne.reader, not served): the command and its callbacks.
package com.payne.reader.bean.send;

import com.payne.reader.base.Consumer;
import com.payne.reader.bean.receive.Failure;
import com.payne.reader.bean.receive.InventoryTag;

public class InventoryConfig {
	private Consumer<InventoryTag> onTag;
	private Consumer<Failure> onFailure;

	public Consumer<InventoryTag> getOnInventoryTagSuccess() {
		return onTag;
	}

	public Consumer<Failure> getOnFailure() {
		return onFailure;
	}

	public static class Builder {
		private final InventoryConfig config = new InventoryConfig();

		public Builder setInventory(CustomSessionTargetInventory inventory) {
			return this;
		}

		public Builder setOnInventoryTagSuccess(Consumer<InventoryTag> onTag) {
			config.onTag = onTag;
			return this;
		}

		public Builder setOnFailure(Consumer<Failure> onFailure) {
			config.onFailure = onFailure;
			return this;
		}

		public InventoryConfig build() {
			return config;
		}
	}
}
