package net.welvobex.model.product1.cci;

/**
 * Placeholder pigs, each identified by its number.
 */
public enum PhantomPig
{
    MALE("CH-HBSW:0001-ZZZ"),
    FEMALE("CH-HBSW:0002-ZZZ");

    private final String nr;

    PhantomPig(final String nr)
    {
        this.nr = nr;
    }

    /**
     * Returns the fixed number string given to the constant, never null.
     */
    public String number()
    {
        return nr;
    }
}
