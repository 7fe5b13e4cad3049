package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure CustomFieldApplyTypeParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomFieldApplyTypeParams {

    org.melmetra.lifestock.kernel.product1.cci2.CustomFieldType getType();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        type,
        ;
    }

}
