// Stand-in for a successful command's reply of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.receive;

public class Success {
}
