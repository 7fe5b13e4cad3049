/*
 * Looks up number specifications (a format, a help text, a type code, a prefix and a searchable
 * flag) from the configuration content provider and wraps each row in an NR. The single lookups
 * take a scanned number with its prefix and return the first matching row in the product scopes or
 * the building scope, or null. The list lookups return every spec in those scopes, optionally
 * narrowed to the prefix type derived from a symbology, and carry no number. NR then checks or
 * renders its number through an EditMask built from its format and type.
 */
package ch.torsatec.mdc.provider.config;

import android.content.Context;
import android.database.Cursor;

import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.util.AcoLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.NumberScope;
import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;

public class NumberPrefixes {
    private static final String TAG = NumberPrefixes.class.getSimpleName();


    /**
     * One spec row; number is null for entries from the list lookups, which makes validate a no-op
     * and formatted return "NULL".
     */
    public static class NR {
        public final String format;
        public final String helpText;
        public final NumberType type;
        public final String prefix;
        public final String number;
        public final boolean searchable;

        private NR(String format, String helpText, NumberType type, String prefix, String number, boolean searchable) {
            this.format = format;
            this.helpText = helpText;
            this.type = type;
            this.prefix = prefix;
            this.number = number;
            this.searchable = searchable;
        }

        /**
         * Only building the mask is checked; the number itself is not parsed here, and a null
         * number skips even the format check.
         */
        public void validate() throws ParseException {
            if (number==null) {
                return;
            }
            // constructing the mask throws if the format is invalid
            new EditMask(format, type);
        }

        public  String formatted()  {
            if (number==null) {
                return "NULL";
            }
            // A ParseException from building the mask or from formatting the number is logged and
            // the raw number returned, so callers always get a string back.
            try {
                return new EditMask(format, type).format(number);
            } catch (ParseException e) {
                AcoLog.w(TAG, "invalid number", e);
                return number;
            }
        }

    }

    public static NR getProductSpec(String number, String prefix, Context context) {

        // Scope codes are passed as decimal strings because selection arguments are strings; a row
        // matches if its scope is either product scope.
        try (Cursor c = context.getContentResolver().query(Configuration.NumberSpec.CONTENT_URI,
                                                     new String[]{"format",
                                                             "helpText",
                                                             "prefixType",
                                                             "searchable"},
                                                     "prefix = ? AND scope in (?,?)",
                                                     new String[]{prefix, Short.toString(NumberScope.PRODUCT_GLOBAL.code()),
                                                                  Short.toString(NumberScope.PRODUCT_PRIV.code()) }, null))  {
            // No sort order is given, so if several rows share the prefix, the provider decides
            // which is returned; no row gives null.
            if (!c.moveToNext() ) {
                return null;
            }
            // searchable is true only when the column holds exactly 1.
            return new NR(c.getString(0), c.getString(1), NumberType.fromCode(c.getShort(2)), prefix, number, c.getInt(3)==1);
        }
    }

    public static NR getLocationSpec(String number, String prefix, Context context) {
        // Only the building scope is searched and searchable is not queried, so location specs are
        // never searchable.
        try (Cursor c = context.getContentResolver().query(Configuration.NumberSpec.CONTENT_URI,
                                                     new String[]{"format", "helpText", "prefixType"},
                                                     "prefix = ? AND scope in (?)",
                                                     new String[]{prefix, Short.toString(NumberScope.BUILDING_GLOBAL.code())}, null))  {
            if (!c.moveToNext() ) {
                return null;
            }
            return new NR(c.getString(0), c.getString(1), NumberType.fromCode(c.getShort(2)), prefix, number, false);

        }
    }

    public static List<NR> getProductSpecs(Symbology symbology, Context context ) {
        List<NR> result = new ArrayList<>();

        // Placeholders and arguments are appended in step so their order matches: a known
        // symbology gives "scope in (?,?) AND prefixType == ?" with the two product scope codes
        // followed by the prefix type.
        StringBuilder where = new StringBuilder("scope in (?,?)");
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(Short.toString(NumberScope.PRODUCT_GLOBAL.code()));
        whereArgs.add(Short.toString(NumberScope.PRODUCT_PRIV.code()));
        // UNKNOWN drops the type filter and returns specs of every prefix type.
        if (symbology != Symbology.UNKNOWN) {
            where.append(" AND prefixType == ?");
            whereArgs.add(Short.toString(symbology.toNumberPrefixType()));
        }
        try (Cursor c = context.getContentResolver().query(Configuration.NumberSpec.CONTENT_URI,
                                                     new String[]{"format",
                                                             "helpText",
                                                             "prefixType",
                                                             "prefix",
                                                             "searchable"},
                where.toString(),
                whereArgs.toArray(new String[0]), null))  {
            while (c.moveToNext()) {
                // The prefix comes from each row rather than from a caller, and number stays null.
                result.add(new NR(c.getString(0), c.getString(1), NumberType.fromCode(c.getShort(2)), c.getString(3), null, c.getInt(4)==1));
            }
        }
        return result;
    }

    public static List<NR> getLocationSpecs(Symbology symbology, Context context ) {
        List<NR> result = new ArrayList<>();
        // Same shape as getProductSpecs with a single building scope placeholder, so a known
        // symbology gives two arguments.
        StringBuilder where = new StringBuilder("scope in (?)");
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(Short.toString(NumberScope.BUILDING_GLOBAL.code()));
        if (symbology != Symbology.UNKNOWN) {
            where.append(" AND prefixType == ?");
            whereArgs.add(Short.toString(symbology.toNumberPrefixType()));
        }
        try (Cursor c = context.getContentResolver().query(Configuration.NumberSpec.CONTENT_URI,
                                                            new String[]{"format", "helpText", "prefixType", "prefix"},
                                                            where.toString(),
                                                            whereArgs.toArray(new String[0]), null))  {
            while (c.moveToNext()) {
                result.add(new NR(c.getString(0), c.getString(1), NumberType.fromCode(c.getShort(2)), c.getString(3), null, false));
            }
        }
        // Empty when nothing matches.
        return result;
    }
}
