package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Result for CreateProduct.
 * 
 */
public interface CreateProductResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.CreateProductResult {

    /**
     * The new product.
     * 
     */
    public ProductT getProduct(
    );

    /**
     * Id of the new product.
     * 
     */
    public String getProductId(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
