/*
 * Outcome of product creation: a ProductT, a productId string and an int status code.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

@SuppressWarnings("unused")
public interface CreateProductResult {

    public enum Member {
        product,
        productId,
        status
    }

    ProductT getProduct();
    String getProductId();
    int getStatus();
}
