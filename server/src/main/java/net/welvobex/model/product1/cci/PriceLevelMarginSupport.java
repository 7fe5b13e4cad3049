/*
 * Finds which price-level discount ("margin") applies to a product and subtracts it from a price.
 * In the map path, buildMarginMap stores one Margin per classification path, reporting collisions
 * through a callback, and getMatchingMargin returns the margin of the product's first visible
 * classification found in that map. In the rule path, buildMarginRules indexes every assignment
 * under all the classes it covers, and findMatchingMargin picks the most specific candidate while
 * keeping the others, which formatAmbiguityWarning turns into a localized, HTML-escaped message. A
 * map or rule index must be built from the price level before any product lookup.
 */
package net.welvobex.model.product1.cci;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.BackendText;
import net.welvobex.base.codes.Currency;
import net.welvobex.model.cci.NoArg;
import net.welvobex.model.cci.Segments;
import net.welvobex.model.code1.cci.GTP;

import org.apache.commons.text.StringEscapeUtils;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.ProductClassAssignmentPriceLevel;
import org.openmdx.base.accessor.jmi.cci.RefObject_1_0;
import org.openmdx.base.naming.Path;

public final class PriceLevelMarginSupport {

    private PriceLevelMarginSupport() {
    }

    /**
     * Each ambiguous classification becomes a warning appended to the caller's list. The long text
     * for PRICE_CALCULATION_AMBIGOUS_CLASSES, chosen by textCode, is used as a MessageFormat
     * pattern with the classification name as argument {0}.
     */
    public static Map<Path, Margin> buildMarginMap(final AcoPriceLevel priceLevel, final short textCode, final List<String> warnings) {
        PersistenceManager pm = JDOHelper.getPersistenceManager(priceLevel);
        return buildMarginMap(priceLevel, classification -> warnings.add(MessageFormat.format(Segments.welvobex(pm).codes().getAppText(GTP.getAppText(BackendText.containerName(), BackendText.PRICE_CALCULATION_AMBIGOUS_CLASSES.code(), textCode)).getLongText(), classification.getName())));
    }

    /**
     * For each class assignment of the price level, every classification returned by
     * subclasses(PP.subclasses(true)) on the assigned class gets a Margin built from that
     * assignment's discount.
     */
    public static Map<Path, Margin> buildMarginMap(final AcoPriceLevel priceLevel, final Consumer<AcoProductClassification> onAmbiguous) {
        Map<Path, Margin> result = new HashMap<>();

        for (ProductClassAssignmentPriceLevel assignment : priceLevel.getAssignedProductClass()) {
            for (AcoProductClassification classification : assignment.getProductClass().subclasses(PP.subclasses(true)).getClassification()) {
                // A null isDiscountIsPercentage counts as a fixed amount. The currency comes from
                // the price level, not from the assignment.
                Margin margin = new Margin(
                    assignment.getDiscount(),
                    assignment.isDiscountIsPercentage() != null && assignment.isDiscountIsPercentage(),
                    Currency.fromCode(priceLevel.getPriceCurrency()));

                // put returns the previous entry, so a non-null result means the path was already
                // covered. The margin processed last stays in the map, so the outcome depends on
                // the order of getAssignedProductClass.
                if (result.put(classification.refGetPath(), margin) != null) {
                    onAmbiguous.accept(classification);
                }
            }
        }

        return result;
    }

    /**
     * The product's visible classifications are checked in the order returned, and the first one
     * present in the map decides the margin; null means no match. Nesting between classes is not
     * weighed here.
     */
    public static Margin getMatchingMargin(AcoAbstractProduct product, Map<Path, Margin> margins) {
        List<AcoProductClassification> classifications = product
                .visibleClassifications(NoArg.inst())
                .getClassification();

        for (AcoProductClassification classification : classifications) {
            if (margins.containsKey(classification.refGetPath())) {
                return margins.get(classification.refGetPath());
            }
        }

        return null;
    }

    /**
     * One immutable MarginRule is built per assignment and indexed under every path in its
     * subclass set. A path reached by several assignments therefore maps to all their rules, in
     * assignment order.
     */
    public static Map<Path, List<MarginRule>> buildMarginRules(final AcoPriceLevel priceLevel) {
        Map<Path, List<MarginRule>> result = new HashMap<>();

        for (ProductClassAssignmentPriceLevel assignment : priceLevel.getAssignedProductClass()) {
            AcoProductClassification productClass = assignment.getProductClass();
            Set<Path> subclassPaths = productClass.subclasses(PP.subclasses(true)).getClassification().stream()
                .map(RefObject_1_0::refGetPath)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
            MarginRule rule = new MarginRule(
                assignment.refGetPath(),
                productClass.refGetPath(),
                productClass.getName(),
                priceLevel.getName(),
                subclassPaths,
                new Margin(
                    assignment.getDiscount(),
                    Boolean.TRUE.equals(assignment.isDiscountIsPercentage()),
                    Currency.fromCode(priceLevel.getPriceCurrency())));

            for (Path subclassPath : subclassPaths) {
                result.computeIfAbsent(subclassPath, ignored -> new ArrayList<>()).add(rule);
            }
        }

        // The lists and the map are copied into unmodifiable collections so the shared index
        // cannot be changed by callers.
        result.replaceAll((path, rules) -> List.copyOf(rules));
        return Map.copyOf(result);
    }

    /**
     * Collects the rules reachable from the product's visible classifications, then selects one.
     * Returns null only when no rule applies.
     */
    public static MarginMatch findMatchingMargin(
        final AcoAbstractProduct product,
        final Map<Path, List<MarginRule>> margins) {
        Map<Path, MarginRule> candidates = new LinkedHashMap<>();
        List<AcoProductClassification> classifications = product
            .visibleClassifications(NoArg.inst())
            .getClassification();

        for (AcoProductClassification classification : classifications) {
            for (MarginRule rule : margins.getOrDefault(classification.refGetPath(), Collections.emptyList())) {
                // Keying by assignment path keeps a rule that is indexed under several of the
                // product's classes only once, in first-seen order.
                candidates.putIfAbsent(rule.assignment(), rule);
            }
        }

        List<MarginRule> sorted = List.copyOf(candidates.values());
        // A candidate is rejected when another candidate's class lies in its subclass set but not
        // the other way round, meaning the other is nested deeper. Example: rule A on class X
        // covers Y, and rule B on Y does not cover X, so A is rejected and B is selected. If every
        // candidate is rejected, the first one collected is used.
        MarginRule selected = sorted.stream()
            .filter(current -> sorted.stream().noneMatch(other ->
                !current.classification().equals(other.classification())
                    && current.subclassPaths().contains(other.classification())
                    && !other.subclassPaths().contains(current.classification())))
            .findFirst()
            .orElse(sorted.isEmpty() ? null : sorted.getFirst());

        if (selected == null) {
            return null;
        }

        // The candidates include the selected rule, so isAmbiguous is true whenever two or more
        // distinct assignments apply, even when one was clearly more specific.
        return new MarginMatch(selected, sorted);
    }

    /**
     * The localized long text for PRICE_CALCULATION_AMBIGUOUS_PRODUCT, chosen by textCode, serves
     * as the pattern.
     */
    public static String formatAmbiguityWarning(final AcoAbstractProduct product, final MarginMatch match, final short textCode) {
        PersistenceManager pm = JDOHelper.getPersistenceManager(product);
        String pattern = Segments.welvobex(pm).codes().getAppText(GTP.getAppText(BackendText.containerName(), BackendText.PRICE_CALCULATION_AMBIGUOUS_PRODUCT.code(), textCode)).getLongText();
        return formatAmbiguityWarning(product.getName(), product.getProductNumber(), match, pattern);
    }

    /**
     * Fills {0} with the escaped "name (number)", {1} with the selected rule and {2} with the
     * other candidates joined by "; ". The selected rule is recognised by its assignment path.
     */
    static String formatAmbiguityWarning(final String productName, final String productNumber, final MarginMatch match, final String pattern) {
        String alternatives = match.candidates().stream()
            .filter(candidate -> !candidate.assignment().equals(match.selected().assignment()))
            .map(PriceLevelMarginSupport::describeRule)
            .collect(java.util.stream.Collectors.joining("; "));

        return MessageFormat.format(pattern, StringEscapeUtils.escapeHtml4(productName + " (" + productNumber + ")"), describeRule(match.selected()), alternatives);
    }

    /**
     * Example: level "Retail", class "Feed" and a 5 percent margin give "Retail / Feed: 5 %". A
     * fixed 2.50 margin gives "2.50 " followed by the currency's string form.
     */
    private static String describeRule(final MarginRule rule) {
        return StringEscapeUtils.escapeHtml4(rule.priceLevelName() + " / " + rule.className() + ": " + rule.margin().margin().toPlainString() + (rule.margin().isPercentage() ? " %" : " " + rule.margin().currency()));
    }

    /**
     * Percentage case: price 19.99 at margin 10 gives 199.90, divided by 100 at the product's
     * scale 2 with HALF_UP gives 2.00, so the result is 17.99. Fixed case: 19.99 minus 2.5 gives
     * 17.49. Nothing stops the result from going negative.
     */
    public static BigDecimal applyMarginDiscount(BigDecimal price, Margin margin) {
        if (margin.isPercentage()) {
            BigDecimal margVal = price.multiply(margin.margin()).divide(BigDecimal.valueOf(100L), RoundingMode.HALF_UP);
            return price.subtract(margVal).setScale(2, RoundingMode.HALF_UP);
        }

        return price.subtract(margin.margin()).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * margin is read as percentage points when isPercentage is true, otherwise as an amount in
     * currency.
     */
    public record Margin(BigDecimal margin, boolean isPercentage, Currency currency) {
    }

    /**
     * assignment identifies the rule for deduplication and for matching the selected rule;
     * subclassPaths drives the specificity test.
     */
    public record MarginRule(
        Path assignment,
        Path classification,
        String className,
        String priceLevelName,
        Set<Path> subclassPaths,
        Margin margin) {
    }

    public record MarginMatch(MarginRule selected, List<MarginRule> candidates) {

        public boolean isAmbiguous() {
            return candidates.size() > 1;
        }
    }

}
