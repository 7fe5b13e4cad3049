// Stand-in for the callback type of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.base;

public interface Consumer<T> {
	void accept(T t) throws Exception;
}
