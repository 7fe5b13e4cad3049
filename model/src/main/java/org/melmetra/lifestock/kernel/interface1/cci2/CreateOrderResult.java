/*
 * Outcome of order creation: an OrderT and an int status code.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

@SuppressWarnings("unused")
public interface CreateOrderResult {

    public enum Member {
        order,
        status
    }

    OrderT getOrder();
    int getStatus();
}
