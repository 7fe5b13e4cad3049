/*
 * Lists the kinds of step in a parts price calculation with fixed short codes 1 to 6 in
 * declaration order. fromCode maps a stored code back to its constant by scanning values().
 */
package net.welvobex.model.product1.cci;

/**
 * Kinds of steps in a parts price calculation, each with its numeric code.
 */
public enum PartsPriceCalculationStepKind
{
    SOURCE_PRICE((short) 1),
    SUBASSEMBLY_PRICE((short) 2),
    COMPONENT((short) 3),
    SUBTOTAL((short) 4),
    MARGIN((short) 5),
    ROUNDING((short) 6),;

    private final short code;

    PartsPriceCalculationStepKind(final short code)
    {
        this.code = code;
    }

    public short code()
    {
        return code;
    }

    /**
     * A linear scan over six constants; a code outside 1 to 6, such as 0 or 7, matches nothing and
     * raises IllegalArgumentException.
     */
    public static PartsPriceCalculationStepKind fromCode(short code)
    {
        for (final PartsPriceCalculationStepKind kind : values())
        {
            if (kind.code == code)
            {
                return kind;
            }
        }
        throw new IllegalArgumentException("Unknown calculation step: " + code);
    }

}
