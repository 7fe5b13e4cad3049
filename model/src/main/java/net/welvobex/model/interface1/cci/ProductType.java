/*
 * Three product kinds, with fromClass mapping a model class name string to one of them.
 */
package net.welvobex.model.interface1.cci;

public enum ProductType {

    STANDARD,
    ANIMAL,
    MACHINE;

    /**
     * Medicine, AcoProduct and Nutrient all yield STANDARD; any other string throws
     * IllegalArgumentException, and null throws NullPointerException from the string switch.
     */
    public static ProductType fromClass(String productClass) {
        switch (productClass) {
            case "org:melmetra:lifestock:kernel:product1:Medicine":
            case "org:melmetra:lifestock:kernel:product1:AcoProduct":
            case "org:melmetra:lifestock:kernel:product1:Nutrient":
                return ProductType.STANDARD;
            case "org:melmetra:lifestock:kernel:product1:Machine":
                return ProductType.MACHINE;
            case "org:melmetra:lifestock:kernel:product1:Animal":
                return ProductType.ANIMAL;
            default:
                throw new IllegalArgumentException(productClass + " not Supported");
        }
    }
}
