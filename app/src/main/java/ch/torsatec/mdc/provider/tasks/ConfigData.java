/*
 * Holds one configuration entry decoded from the current row of a Cursor whose columns follow
 * PROJECTION. The constructor turns stored ordinals into DataType, ConfigEditor and Need values,
 * reads only the value column that matches the data type, and derives a URI from the base URI and
 * the config type. getValueMap parses the JSON text of the valueMap column into an ordered map,
 * accepting either a JSON object or a JSON array. getNeed and isInput choose the load or unload
 * need for a report type and fall back to the general need.
 */
package ch.torsatec.mdc.provider.tasks;

import android.database.Cursor;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ConfigData {

    public static final String CONFIG_TYPE = "configType";
    public static final String PRIORITY = "priority";
    public static final String DATA_TYPE = "datatype";
    public static final String BOOLEAN_VALUE = "booleanValue";
    public static final String STRING_VALUE = "stringValue";
    public static final String INTEGER_VALUE = "integerValue";
    public static final String DECIMAL_VALUE = "decimalValue";
    public static final String DATETIME_VALUE = "datetimeValue";
    public static final String CONFIG_EDITOR = "configEditor";
    public static final String LABEL = "label";
    public static final String NEED = "need";
    public static final String NEED_LOAD = "needL";
    public static final String NEED_UNLOAD = "needU";
    public static final String UOM = "uom";
    public static final String VALUE_MAP = "valueMap";
    public static final String LAST_ENTERED_AS_DEFAULT = "lastEnteredAsDefault";
    public static final String MIN_LEN = "minLen";
    public static final String MAX_LEN = "maxLen";
    public static final String INPUT_MASK = "inputMask";
    /**
     * Each COL_ index is the position of the matching name in PROJECTION; the constructor reads by
     * index, so the cursor must be queried with these columns in this order.
     */
    public static final int COL_CONFIG_TYPE = 0;
    public static final int COL_PRIORITY = 1;
    public static final int COL_DATA_TYPE = 2;
    public static final int COL_BOOLEAN_VALUE = 3;
    public static final int COL_STRING_VALUE = 4;
    public static final int COL_INTEGER_VALUE = 5;
    public static final int COL_DECIMAL_VALUE = 6;
    public static final int COL_DATETIME_VALUE = 7;
    public static final int COL_CONFIG_EDITOR = 8;
    public static final int COL_LABEL = 9;
    public static final int COL_NEED = 10;
    public static final int COL_NEED_LOAD = 11;
    public static final int COL_NEED_UNLOAD = 12;
    public static final int COL_UOM = 13;
    public static final int COL_VALUE_MAP = 14;
    public static final int COL_LAST_ENTERED_AS_DEFAULT = 15;
    public static final int COL_MIN_LEN = 16;
    public static final int COL_MAX_LEN = 17;
    public static final int COL_INPUT_MASK = 18;
    public static final String[] PROJECTION = new String[]{
        CONFIG_TYPE,
        PRIORITY,
        DATA_TYPE,
        BOOLEAN_VALUE,
        STRING_VALUE,
        INTEGER_VALUE,
        DECIMAL_VALUE,
        DATETIME_VALUE,
        CONFIG_EDITOR,
        LABEL,
        NEED,
        NEED_LOAD,
        NEED_UNLOAD,
        UOM,
        VALUE_MAP,
        LAST_ENTERED_AS_DEFAULT,
        MIN_LEN,
        MAX_LEN,
        INPUT_MASK};
    /**
     * Pads an array index to three digits, e.g. 7 becomes "007", so sorting the generated keys as
     * strings keeps array order up to index 999.
     */
    private final static DecimalFormat NF = new DecimalFormat("000");
    private final static String TAG = ConfigData.class.getSimpleName();
    private final String configType;
    private final short priority;
    private final DataType dataType;
    /**
     * A Boolean, String, Integer, Double or Date chosen by dataType, or null when that column is
     * null.
     */
    private final Object value;
    private final ConfigEditor configEditor;
    private final String label;
    private final Need need;
    private final Need needL;
    private final Need needU;
    private final String uom;
    private final String inputMask;
    private final String valueMap;
    private final Integer minLen;
    private final Integer maxLen;
    private boolean lastEnteredAsDefault;
    private final Uri uri;

    /**
     * The configType column has to be at position 0.
     */
    public ConfigData(final Uri baseUri, final Cursor c) {
        configType = c.getString(COL_CONFIG_TYPE);
        priority = c.getShort(COL_PRIORITY);

        // The column stores the enum ordinal, so reordering DataType constants changes how stored
        // rows decode, and a number outside the range throws ArrayIndexOutOfBoundsException.
        dataType = DataType.values()[c.getInt(COL_DATA_TYPE)];
        switch (dataType) {
            case BOOLEAN:
                // Only the stored integer 1 means true; any other non-null number gives false.
                value = c.isNull(COL_BOOLEAN_VALUE) ? null : Boolean.valueOf(c.getInt(COL_BOOLEAN_VALUE) == 1);
                break;
            case STRING:
                value = c.isNull(COL_STRING_VALUE) ? null : c.getString(COL_STRING_VALUE);
                break;
            case INTEGER:
                value = c.isNull(COL_INTEGER_VALUE) ? null : Integer.valueOf(c.getInt(COL_INTEGER_VALUE));
                break;
            case DECIMAL:
                value = c.isNull(COL_DECIMAL_VALUE) ? null : Double.valueOf(c.getDouble(COL_DECIMAL_VALUE));
                break;
            case DATETIME:
                value = c.isNull(COL_DATETIME_VALUE) ? null : new Date(c.getLong(COL_DATETIME_VALUE));
                break;
            // Any DataType without a case above gets a null value.
            default:
                value = null;
        }

        // ConfigEditor and the general need are decoded by ordinal without a null check, unlike
        // the load and unload needs below.
        configEditor = ConfigEditor.values()[c.getInt(COL_CONFIG_EDITOR)];
        label = c.isNull(COL_LABEL) ? null : c.getString(COL_LABEL);
        need = Need.values()[c.getInt(COL_NEED)];
        // A null load or unload need means no override; getNeed then uses the general need.
        needL = c.isNull(COL_NEED_LOAD) ? null : Need.values()[c.getInt(COL_NEED_LOAD)];
        needU = c.isNull(COL_NEED_UNLOAD) ? null : Need.values()[c.getInt(COL_NEED_UNLOAD)];
        uom = c.isNull(COL_UOM) ? null : c.getString(COL_UOM);
        inputMask = c.isNull(COL_INPUT_MASK) ? null : c.getString(COL_INPUT_MASK);
        valueMap = c.isNull(COL_VALUE_MAP) ? null : c.getString(COL_VALUE_MAP);
        // Boxed Integer keeps a null length apart from a stored 0.
        minLen = c.isNull(COL_MIN_LEN) ? null : c.getInt(COL_MIN_LEN);
        maxLen = c.isNull(COL_MAX_LEN) ? null : c.getInt(COL_MAX_LEN);
        // A null column counts as false.
        lastEnteredAsDefault = (c.isNull(COL_LAST_ENTERED_AS_DEFAULT)) ? false : c.getInt(COL_LAST_ENTERED_AS_DEFAULT) == 1;

        // Adds configType as one path segment, e.g. base ".../configs" and type "weight" give
        // ".../configs/weight".
        uri = Uri.withAppendedPath(baseUri, configType);
    }

    public String getConfigType() {
        return configType;
    }

    public short getPriority() {
        return priority;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public ConfigEditor getConfigEditor() {
        return configEditor;
    }

    public String getLabel() {
        return label;
    }

    public Need getNeed() {
        return need;
    }

    public Need getNeedU() {
        return needU;
    }

    public Need getNeedL() {
        return needL;
    }

    public Integer getMinLen() {
        return minLen;
    }

    public Integer getMaxLen() {
        return maxLen;
    }

    public String getInputMask() {
        return inputMask;
    }

    public String getUom() {
        return uom;
    }

    /**
     * True whenever the column was non-null, even if getValueMap later cannot parse the JSON.
     */
    public boolean hasValueMap() {
        return valueMap != null;
    }

    public boolean isLastEnteredAsDefault() {
        return lastEnteredAsDefault;
    }

    public Map<String, Object> getValueMap() {
        try {
            // Without a valueMap the shared immutable empty map is returned.
            Map<String, Object> map = Collections.EMPTY_MAP;
            if (valueMap != null) {
                map = new LinkedHashMap<String, Object>();
                // A JSON array is first turned into an object whose keys carry the padded index,
                // so its order survives the sort below.
                JSONObject jso = toJSONObject(new JSONTokener(valueMap).nextValue());
                final String[] keys = new String[jso.names().length()];
                int ki = 0;
                Iterator<String> i = jso.keys();
                while (i.hasNext()) {
                    keys[ki++] = i.next();
                }
                // Sorting gives a fixed order: string order for object keys, original order for
                // arrays thanks to the padded prefix.
                Arrays.sort(keys);
                for (String k : keys) {
                    final Object v;
                    // Only the text after the last '#' becomes the map key, e.g. "003#Box" gives
                    // "Box"; a prefix on object keys only sets the order, and a repeated final
                    // part keeps the first position but the last value.
                    String[] elements = k.split("#");
                    final String key = elements[elements.length - 1];
                    switch (dataType) {
                        case STRING:
                            v = jso.getString(k);
                            break;
                        case INTEGER:
                            v = jso.getInt(k);
                            break;
                        case DECIMAL:
                            v = jso.getDouble(k);
                            break;
                        // BOOLEAN and DATETIME entries throw here; the catch below then logs the
                        // error and returns an empty map.
                        default:
                            throw new UnsupportedOperationException("datatype " + dataType.name()
                                    + " not supported for valueMap");
                    }
                    map.put(key, v);
                }
            }
            return map;
        } catch (Exception e) {
            // Any parse or type failure is wrapped with the config type, logged as a warning,
            // submitted, and an empty map is returned instead.
            RuntimeException re = new RuntimeException("could not parse valueMap of " + configType,
                    e);
            AcoLog.w(TAG, re);
            AcoLog.submitException(re);
            return Collections.EMPTY_MAP;
        }
    }

    private static JSONObject toJSONObject(final Object jsonObj) throws JSONException {
        if (jsonObj instanceof JSONObject) {
            return (JSONObject) jsonObj;
        } else {
            // Anything that is not a JSONObject is cast to JSONArray; another JSON value throws,
            // which getValueMap catches.
            final JSONArray jsar = (JSONArray) jsonObj;
            final JSONObject jso = new JSONObject();
            for (int i = 0; i < jsar.length(); i++) {
                // Each element is both key suffix and value, e.g. ["a","b"] gives
                // {"000#a":"a","001#b":"b"}; with INTEGER, [5] becomes "000#5" and then the map
                // entry "5" to 5.
                final String key = NF.format(i) + "#" + jsar.getString(i);
                jso.put(key, jsar.get(i));
            }
            return jso;
        }
    }

    /**
     * Load report types prefer needL and unload types prefer needU; other report types, or a
     * missing override, use the general need.
     */
    public Need getNeed(final ReportType reportType) {
        switch (reportType) {
            case TRANSPORTATION_LOAD:
            case SCHEDULED_TRANSPORTATION_LOAD: {
                return needL != null ? needL : need;
            }
            case TRANSPORTATION_UNLOAD:
            case SCHEDULED_TRANSPORTATION_UNLOAD: {
                return needU != null ? needU : need;
            }
            default:
                return need;
        }
    }

    public boolean isInput(final ReportType reportType) {
        // A null report type uses the general need; only OPTIONAL and REQUIRED count as input.
        Need n = reportType != null ? getNeed(reportType) : need;
        return n == Need.OPTIONAL || n == Need.REQUIRED;
    }

    @Override
    public String toString() {
        // Any exception while building the text falls back to the default Object string.
        try {
            StringBuilder s = new StringBuilder();
            s.append(configType);
            if (label != null)
                s.append(" lbl:" + label);
            s.append(" need:" + need.name());
            s.append(" prio:" + priority);
            s.append(" type:" + dataType.name());
            s.append(" editor:" + configEditor.name());
            s.append(" lastEnteredAsDefault:" + Boolean.toString(lastEnteredAsDefault));
            s.append(" value: ");
            if (value == null)
                s.append("NULL");
            else
                s.append(value.toString());
            return s.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }

    public Uri getUri() {
        return uri;
    }
}
