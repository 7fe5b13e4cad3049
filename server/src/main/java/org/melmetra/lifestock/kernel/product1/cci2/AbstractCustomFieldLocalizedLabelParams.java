package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AbstractCustomFieldLocalizedLabelParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldLocalizedLabelParams {

    java.lang.Short getLanguage();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        language,
        ;
    }

}
