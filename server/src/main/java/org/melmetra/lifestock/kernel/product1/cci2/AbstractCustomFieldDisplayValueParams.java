package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AbstractCustomFieldDisplayValueParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldDisplayValueParams {

    java.lang.Short getLanguage();

    java.lang.Boolean isUseHtml();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        language,
        useHtml,
        ;
    }

}
