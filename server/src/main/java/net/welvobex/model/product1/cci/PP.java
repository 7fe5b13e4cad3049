/*
 * Builds the parameter structures passed to product, pricing, nutrient-composition and
 * custom-field operations. Each static method pairs its arguments with the matching Member
 * constants through Datatypes.member and hands those pairs to Structures.create, which returns an
 * instance of the requested params interface. Primitive flags and codes are boxed with
 * Boolean.valueOf or Short.valueOf. Code enums such as Currency and PriceUsage are reduced to
 * their short code before being stored. The methods share no state, depend on each other only in
 * that calculatePriceFromParts takes a list of componentPriceSource results, and can be called in
 * any order.
 */
package net.welvobex.model.product1.cci;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import net.welvobex.base.codes.Currency;
import net.welvobex.base.codes.PriceUsage;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.product1.jmi1.ProductConfigurationTypeSet;
import org.melmetra.kernel.product1.jmi1.SetConfigurationTypeParams;
import org.melmetra.kernel.uom1.jmi1.Uom;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.building1.jmi1.Stable;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractPosition;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldDisplayValueParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldLocalizedEnumParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldLocalizedLabelParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractProductCreatorCreateProductParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductIsClassifiedAsParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassificationSubclassesParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoSegmentProductByNumberParams;
import org.melmetra.lifestock.kernel.product1.jmi1.AverageContentParams;
import org.melmetra.lifestock.kernel.product1.jmi1.CalculatePriceFromPartsParams;
import org.melmetra.lifestock.kernel.product1.jmi1.ComponentPriceSource;
import org.melmetra.lifestock.kernel.product1.jmi1.CustomFieldApplyTypeParams;
import org.melmetra.lifestock.kernel.product1.jmi1.CustomFieldType;
import org.melmetra.lifestock.kernel.product1.jmi1.GetNutrientComponentParams;
import org.melmetra.lifestock.kernel.product1.jmi1.GetPrice1Params;
import org.melmetra.lifestock.kernel.product1.jmi1.GetPrice2Params;
import org.melmetra.lifestock.kernel.product1.jmi1.NutrientComponentType;
import org.melmetra.lifestock.kernel.product1.jmi1.NutrientCompositionType;
import org.melmetra.lifestock.kernel.product1.jmi1.NutrientCreateCompositionParams;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Factory methods for the parameter structures of product operations.
 */
public final class PP
{
    /**
     * Create product.
     */
    public static AbstractProductCreatorCreateProductParams createProduct(
        String name,
        String description,
        Date activeOn,
        String productNumber
    )
    {
        // Only the four basic members are set here; responsibleBusiness and stable are not given
        // as members at all, unlike the six-argument overload. No argument is checked, so nulls
        // are paired as given.
        return Structures.create(AbstractProductCreatorCreateProductParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.name, name
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.description,
            description
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.activeOn,
            activeOn
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.productNumber,
            productNumber
        ));
    }

    /**
     * Create product with a responsible business and a stable.
     */
    public static AbstractProductCreatorCreateProductParams createProduct(
        String name,
        String description,
        Date activeOn,
        String productNumber,
        Business business,
        Stable stable
    )
    {
        // Sets the same four members as the shorter overload plus two more: the Business goes into
        // responsibleBusiness and the Stable into stable. Both are object references handed to
        // Datatypes.member without checks.
        return Structures.create(AbstractProductCreatorCreateProductParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.name, name
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.description,
            description
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.activeOn,
            activeOn
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.productNumber,
            productNumber
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.responsibleBusiness,
            business
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams.Member.stable,
            stable
        ));
    }

    /**
     * Create composition.
     */
    public static NutrientCreateCompositionParams createComposition(
        NutrientCompositionType compositionType,
        boolean defaultComposition
    )
    {
        // The boolean must be boxed because each member value is an object; true becomes
        // Boolean.TRUE, which marks the new composition as the default one.
        return Structures.create(NutrientCreateCompositionParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.NutrientCreateCompositionParams.Member.compositionType,
            compositionType
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.NutrientCreateCompositionParams.Member.defaultComposition,
            Boolean.valueOf(defaultComposition)
        ));
    }

    /**
     * Price source given by a price level and a price usage.
     */
    public static ComponentPriceSource componentPriceSource(
        AcoPriceLevel priceLevel,
        PriceUsage priceUsage
    )
    {
        // PriceUsage is stored as its short code, not as the enum, so a null priceUsage throws
        // NullPointerException from code() before any structure is built. For example, a usage
        // whose code() is 3 ends up as Short 3 in the priceUsage member. The price level reference
        // is stored unchanged.
        return Structures.create(ComponentPriceSource.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.ComponentPriceSource.Member.priceLevel,
            priceLevel
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.ComponentPriceSource.Member.priceUsage,
            Short.valueOf(priceUsage.code())
        ));
    }

    /**
     * Calculate the price of a product from the prices of its parts.
     */
    public static CalculatePriceFromPartsParams calculatePriceFromParts(
        List<ComponentPriceSource> priceSources,
        Date pricingDate,
        Currency currency,
        boolean useSubpartPrices,
        AcoPriceLevel marginPriceLevel
    )
    {
        // priceSources is expected to hold structures made by componentPriceSource and is passed
        // to Datatypes.member as given. Currency is turned into its short code, so a null currency
        // fails with NullPointerException here. The useSubpartPrices flag is boxed.
        // marginPriceLevel is stored as given, with no check for null.
        return Structures.create(CalculatePriceFromPartsParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams.Member.priceSources,
            priceSources
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams.Member.pricingDate,
            pricingDate
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams.Member.currency,
            Short.valueOf(currency.code())
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams.Member.useSubpartPrices,
            Boolean.valueOf(useSubpartPrices)
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams.Member.marginPriceLevel,
            marginPriceLevel
        ));
    }

    /**
     * Get price for a contract position at a pricing date.
     */
    public static GetPrice1Params getPrice1(
        AcoSalesContractPosition contractPosition,
        Date pricingDate
    )
    {
        // All pricing input comes from the contract position; only the position and the pricing
        // date are set, with nothing about product, quantity or currency.
        return Structures.create(GetPrice1Params.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice1Params.Member.contractPosition,
            contractPosition
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice1Params.Member.pricingDate,
            pricingDate
        ));
    }

    /**
     * Get price for a product, quantities, customer and currency at a pricing
     * date.
     */
    public static GetPrice2Params getPrice2(
        Date pricingDate,
        AcoAbstractProduct product,
        BigDecimal quantity,
        Uom uom,
        BigDecimal quantity2,
        Uom uom2,
        List<Short> priceUsage,
        Account customer,
        short currency,
        AcoPriceLevel overridePriceLevel
    )
    {
        // Unlike calculatePriceFromParts, currency arrives here as a raw short, so callers pass
        // the code themselves, for example currency.code(); it is only boxed. priceUsage is
        // likewise a list of short codes rather than PriceUsage values. Two quantity and unit
        // pairs are carried side by side: quantity with uom and quantity2 with uom2. The members
        // are given in a different order than the parameters, with customer placed before
        // priceUsage.
        return Structures.create(GetPrice2Params.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.pricingDate,
            pricingDate
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.product,
            product
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.quantity,
            quantity
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.uom,
            uom
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.quantity2,
            quantity2
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.uom2,
            uom2
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.customer,
            customer
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.priceUsage,
            priceUsage
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.currency,
            Short.valueOf(currency)
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params.Member.overridePriceLevel,
            overridePriceLevel
        ));
    }

    /**
     * subclasses.
     */
    public static AcoProductClassificationSubclassesParams subclasses(
        boolean includeSelf
    )
    {
        // The flag is boxed into the includeSelf member; true asks for the classification itself
        // to be included with its subclasses.
        return Structures.create(AcoProductClassificationSubclassesParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationSubclassesParams.Member.includeSelf,
            Boolean.valueOf(includeSelf)
        ));
    }

    /**
     * is classified as.
     */
    public static AcoAbstractProductIsClassifiedAsParams isClassifiedAs(
        AcoProductClassification classification
    )
    {
        // The classification argument is stored under the member named as, the single parameter of
        // the isClassifiedAs query.
        return Structures.create(AcoAbstractProductIsClassifiedAsParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProductIsClassifiedAsParams.Member.as,
            classification
        ));
    }

    /**
     * Gets a component with a given type.
     */
    public static GetNutrientComponentParams getNutrientComponent(
        NutrientComponentType componentType
    )
    {
        // Wraps one component type as the only member, the key used to pick a component of that
        // type.
        return Structures.create(GetNutrientComponentParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.GetNutrientComponentParams.Member.componentType,
            componentType
        ));
    }

    /**
     * Average content of a component type, analyzed for a business.
     */
    public static AverageContentParams averageContent(
        NutrientComponentType componentType,
        Business analyzedFor
    )
    {
        // Pairs the component type whose average content is wanted with the business stored under
        // analyzedFor.
        return Structures.create(AverageContentParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AverageContentParams.Member.componentType,
            componentType
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AverageContentParams.Member.analyzedFor,
            analyzedFor
        ));
    }

    /**
     * product by number.
     */
    public static AcoSegmentProductByNumberParams productByNumber(
        String productNumber
    )
    {
        // The product number is the only member and serves as the lookup key; it is passed
        // unchanged, including null or empty strings.
        return Structures.create(AcoSegmentProductByNumberParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AcoSegmentProductByNumberParams.Member.productNumber,
            productNumber
        ));
    }

    /**
     * set configuration type.
     */
    public static SetConfigurationTypeParams setConfigurationType(
        ProductConfigurationTypeSet configurationType
    )
    {
        // This member constant comes from org.melmetra.kernel cci2, not the lifestock package used
        // elsewhere in this class, matching the kernel type SetConfigurationTypeParams.
        return Structures.create(SetConfigurationTypeParams.class, Datatypes.member(
            org.melmetra.kernel.product1.cci2.SetConfigurationTypeParams.Member.configurationType,
            configurationType
        ));
    }

    /**
     * localized enum.
     */
    public static AbstractCustomFieldLocalizedEnumParams localizedEnum(
        short language
    )
    {
        // The language code is boxed to Short; it has the same shape as localizedLabel but yields
        // a different params type.
        return Structures.create(AbstractCustomFieldLocalizedEnumParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldLocalizedEnumParams.Member.language,
            Short.valueOf(language)
        ));
    }

    /**
     * localized label.
     */
    public static AbstractCustomFieldLocalizedLabelParams localizedLabel(
        short language
    )
    {
        // Same single boxed language member as localizedEnum, built for the label operation
        // instead.
        return Structures.create(AbstractCustomFieldLocalizedLabelParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldLocalizedLabelParams.Member.language,
            Short.valueOf(language)
        ));
    }

    /**
     * display value.
     */
    public static AbstractCustomFieldDisplayValueParams displayValue(
        short language,
        boolean useHtml
    )
    {
        // Carries the language as a boxed short plus a boxed useHtml flag, the only two-member
        // structure among the custom-field factories.
        return Structures.create(AbstractCustomFieldDisplayValueParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldDisplayValueParams.Member.language,
            Short.valueOf(language)
        ), Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldDisplayValueParams.Member.useHtml,
            Boolean.valueOf(useHtml)
        ));
    }

    /**
     * apply type.
     */
    public static CustomFieldApplyTypeParams applyType(
        CustomFieldType type
    )
    {
        // The custom field type reference is stored unchanged as the sole type member.
        return Structures.create(CustomFieldApplyTypeParams.class, Datatypes.member(
            org.melmetra.lifestock.kernel.product1.cci2.CustomFieldApplyTypeParams.Member.type,
            type
        ));
    }

}
