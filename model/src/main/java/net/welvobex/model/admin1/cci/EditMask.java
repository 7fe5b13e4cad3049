/*
 * Cleans, checks and lays out identifier strings according to a mask made of three brace-delimited
 * parts (a regex whose matches are stripped, a regex the text must match, a layout template) plus
 * an optional U or L case flag. The constructor parses the mask once into final fields that
 * normalized and format then share: normalized cleans and validates input, and format places the
 * cleaned characters into the template. For the two RFID number types the mask is ignored. In that
 * case normalized passes text through unchanged, and format decodes values matching one of two
 * fixed hex layouts into short display forms.
 */
package net.welvobex.model.admin1.cci;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.welvobex.base.codes.Country;
import net.welvobex.base.codes.NumberType;

public class EditMask {
    /**
     * Group 1 is the strip regex, group 2 the validating regex, group 3 the template and group 4
     * the optional case flag. DEFAULT_FORMAT leaves all three parts empty, so text is only trimmed
     * and format returns it as given.
     */
    public static final Pattern FORMAT_PATTERN = Pattern.compile("\\{(.*)\\}\\{(.*)\\}\\{(.*)\\}([UL]?)");
    public static final String DEFAULT_FORMAT = "{}{}{}";
    /**
     * Splits exactly 24 hex digits into groups of 2, 7, 6 and 9; format reads only the first two
     * groups and the last.
     */
    private static final Pattern epc64Pattern =
            Pattern.compile("(\\p{XDigit}{2})(\\p{XDigit}{7})(\\p{XDigit}{6})(\\p{XDigit}{9})");
    /**
     * One optional leading character of any kind, then 15 hex digits in groups of 3, 1, 3, 4 and
     * 4; the first group is treated as a country code.
     */
    private static final Pattern iso11784Pattern = Pattern.compile(".?(\\p{XDigit}{3})(\\p{XDigit}{1})(\\p{XDigit}{3})(\\p{XDigit}{4})(\\p{XDigit}{4})");
    private final Pattern whitespacePattern;
    private final Pattern contentPattern;
    /**
     * In the template, '#' and '0' are slots for input characters and any other character is
     * copied as a literal; a leading '!' makes filling run left to right instead of right to left.
     */
    private final char[] format;
    private final boolean toUppercase;
    private final boolean toLowercase;
    private final NumberType prefixType;

    /**
     * An empty mask part leaves its field null, so that step is skipped later. A mask that does
     * not fit FORMAT_PATTERN raises ParseException at offset 0.
     */
    public EditMask(final String format, final NumberType prefixType) throws ParseException {
        // read pattern
        final Matcher matcher = EditMask.FORMAT_PATTERN.matcher(format);
        if (matcher.matches()) {
            this.whitespacePattern = (matcher.group(1).length() > 0)
                    ? Pattern.compile(matcher.group(1))
                    : null;
            this.contentPattern = (matcher.group(2).length() > 0)
                    ? Pattern.compile(matcher.group(2))
                    : null;
            this.format = (matcher.group(3).length() > 0)
                    ? matcher.group(3).toCharArray()
                    : null;
            // Group 4 holds at most one character, so at most one of the two case flags is true.
            this.toUppercase = "U".equals(matcher.group(4));
            this.toLowercase = "L".equals(matcher.group(4));
            this.prefixType = prefixType;

        } else {
            this.whitespacePattern = null;
            this.contentPattern = null;
            this.toUppercase = false;
            throw new ParseException("invalid format |" + format + "|", 0);
        }
    }

    public String normalized(final String text) throws ParseException {
        if (this.prefixType == NumberType.RFID_FDX || this.prefixType == NumberType.RFID_UHF) {
            return text;

        } else { // text normalization
            // The order is trim, strip, validate, then change case, so contentPattern sees the
            // input's original case with whitespace already removed.
            String result = text.trim();
            if (this.whitespacePattern != null) {
                result = whitespacePattern.matcher(result).replaceAll("");
            }
            if ((this.contentPattern != null) && !contentPattern.matcher(result).matches()) {
                throw new ParseException("invalid value |" + result + "|", 0);
            }
            if (this.toUppercase) {
                result = result.toUpperCase();
            } else if (this.toLowercase) {
                result = result.toLowerCase();
            }
            return result;
        }
    }

    public String format(final String rawText) throws ParseException {
        if (this.prefixType == NumberType.RFID_FDX || this.prefixType == NumberType.RFID_UHF) {
            final Matcher epc64Matcher = epc64Pattern.matcher(rawText);
            final Matcher iso11784Matcher = iso11784Pattern.matcher(rawText);
            if (epc64Matcher.matches()) {
                final NumberFormat formatter = new DecimalFormat("#########");
                try {
                    final String typeCategory = epc64Matcher.group(1) + epc64Matcher.group(2);
                    // When the first nine hex digits are all zero, the last five serial hex digits
                    // are returned as they are; for example, serial 0000A1B2C gives "A1B2C".
                    if ("000000000".equals(typeCategory)) {
                        return epc64Matcher.group(4).substring(4, 9);
                    }
                    // keep only the last five decimal digits of the serial
                    final String value = formatter.format(hex2decimal(epc64Matcher.group(4)));
                    // Keeps the last five decimal digits. For example, serial 0000186A0 is 100000,
                    // so left is 1 and the result is "00000"; serial 000000ABC is 2748, which is
                    // shorter than five digits, so left is 0 and "2748" is returned whole.
                    final int left = value.length() > 5
                            ? value.length() - 5
                            : 0;
                    return formatter.format(hex2decimal(epc64Matcher.group(4))).substring(left);
                } catch (Exception e) {
                    return "!!!";
                }
            } else if (iso11784Matcher.matches()) {
                try {
                    // For 276012312345678, code 276 goes to Country.fromCode, and the result is
                    // that country's alpha2 followed by " 1234.5678".
                    return Country.fromCode(Short.parseShort(iso11784Matcher.group(1))).alpha2() +
                            " " +
                            iso11784Matcher.group(4) +
                            "." +
                            iso11784Matcher.group(5);
                } catch (Exception e) {
                    // parseShort reads the group as decimal, so a country group containing hex
                    // letters lands here and the country is dropped.
                    return iso11784Matcher.group(4) +
                            "." +
                            iso11784Matcher.group(5);
                }
            } else {
                return rawText;
            }

        } else {
            if (this.format == null) {
                return rawText;
            }
            // Slot filling starts after the '!'. Literals before each slot are emitted, and the
            // format running out while characters remain throws; for example, "!##-##" with "123"
            // gives "12-3".
            if ((this.format != null) && (this.format.length > 0) && (this.format[0] == '!')) {
                final StringBuilder result = new StringBuilder();
                final char[] c = rawText.toCharArray();
                int f = 1;
                for (int raw = 0; raw < c.length; raw++) {
                    if (f >= this.format.length) {
                        throw new ParseException("format too short for |" + rawText + "|", 0);
                    }
                    final char cn = c[raw];
                    while (f < this.format.length) {
                        final char fm = this.format[f++];
                        if ((fm == '#') || (fm == '0')) {
                            result.append(cn);
                            break;
                        } else {
                            result.append(fm);
                            if (f >= this.format.length) {
                                throw new ParseException("format too short for |" + rawText + "|", 0);
                            }
                        }
                    }
                }
                // append the trailing literals only if no '#' placeholder remains
                int i = f;
                strRightLoop:
                while (i < this.format.length) {
                    switch (this.format[i]) {
                        case '#':
                            break strRightLoop;
                        default:
                            i++;
                    }
                }
                // Trailing literals and '0' slots are appended only when no '#' is left, which
                // pads the value on the right.
                if (i >= this.format.length) {
                    while (f < this.format.length) {
                        result.append(this.format[f++]);
                    }
                }
                return result.toString();

            } else {
                // Fills from the last template character backwards into a reversed builder. For
                // example, "#,##0" with "1234" gives "1,234", while "12345" throws because the
                // template runs out.
                final StringBuilder result = new StringBuilder();
                final char[] c = rawText.toCharArray();
                int f = this.format.length - 1;
                for (int raw = c.length - 1; raw >= 0; raw--) {
                    if (f < 0) {
                        throw new ParseException("format too short for |" + rawText + "|", 0);
                    }
                    final char cn = c[raw];
                    while (f >= 0) {
                        final char fm = this.format[f--];
                        if ((fm == '#') || (fm == '0')) {
                            result.append(cn);
                            break;
                        } else {
                            result.append(fm);
                            if (f < 0) {
                                throw new ParseException("format too short for |" + rawText + "|", 0);
                            }
                        }
                    }
                }
                // append the leading literals only if no '#' placeholder remains
                int i = f;
                strRightLoop:
                while (i >= 0) {
                    switch (this.format[i]) {
                        case '#':
                            break strRightLoop;
                        default:
                            i--;
                    }
                }
                // With no '#' left before f, leading literals and '0' slots are kept; for example,
                // "000" with "7" gives "007".
                if (i < 0) {
                    while (f >= 0) {
                        result.append(this.format[f--]);
                    }
                }
                return result.reverse().toString();
            }
        }
    }

    /**
     * Accumulates digit by digit as val = 16 * val + d, so "1F" gives 31. The callers pass nine
     * hex digits, whose largest value still fits in a long.
     */
    private long hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        long val = 0;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            final int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }
}
