package net.welvobex.model.contract1.cci;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContract;

/**
 * Expands naming templates against a contract and enforces the name length limit.
 */
public final class ContractNameTemplates {

    /** Maximum length of a contract name. */
    public static final int MAX_NAME_LENGTH = 512;

    private ContractNameTemplates() {}

    /**
     * Expands {@code template} and assigns it as the contract's name.
     *
     * <p>The {@code ${...}} placeholders are resolved against
     * {@link AcoSalesContract#replacementVars()}.
     */
    public static void apply(AcoSalesContract contract, String template) {
        // If keys repeat, the later value wins.
        final Map<String, String> vars = new HashMap<>();
        contract.replacementVars().getVars().forEach(var -> vars.put(var.getKey(), var.getValue()));
        contract.setName(render(template, vars));
    }

    /** Expands {@code template} against {@code vars}, then fits the result to the length limit. */
    static String render(String template, Map<String, String> vars) {
        // Placeholders without a value stay in the text unchanged. A null template yields null,
        // which fit passes through.
        return fit(new StringSubstitutor(vars).replace(template));
    }

    /**
     * Clamps a name to {@link #MAX_NAME_LENGTH}. {@code null} and in-bounds names pass through.
     */
    public static String fit(String name) {
        if (name == null || name.length() <= MAX_NAME_LENGTH) {
            return name;
        }
        int end = MAX_NAME_LENGTH;
        // Example: a 600-char name is cut to 512 chars, or to 511 when char 511 starts a surrogate
        // pair.
        if (Character.isHighSurrogate(name.charAt(end - 1))) {
            // Do not split a surrogate pair.
            end--;
        }
        return name.substring(0, end);
    }
}
