/*
 * Maps coded values to display labels, either from parallel integer and string resource arrays or
 * from a JSON object or array, and fills or positions Spinner widgets with them. Every JSON-based
 * method parses the text and passes it through toJSONObject, which turns an array into an object
 * whose keys carry a zero-padded index and a '#'. The display label of an entry is the part of its
 * key after the last '#'. The spinner methods detach the selection listener around setSelection,
 * so positioning from code does not fire it. JSON errors are logged and submitted through AcoLog,
 * and the method returns a fallback value instead of throwing.
 */
package ch.torsatec.mdc.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.torsatec.mdc.common.util.AcoLog;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CodeHelper {
    private static final String TAG = "CodeHelper";
    /**
     * Three-digit zero padding for array indexes in toJSONObject, e.g. 7 becomes "007", so sorting
     * the generated keys as strings keeps array order for indexes 0 to 999.
     */
    private static final DecimalFormat NF = new DecimalFormat("000");

    private CodeHelper() {
    }

    /**
     * Looks up code in the integer array resource codes and returns the string at the same index
     * of the string array resource texts, so the two arrays must be parallel; returns null when
     * the code is absent.
     */
    public static String getDisplayText(final Context ctx, final int codes, final int texts, final int code) {
      final int[] values = ctx.getResources().getIntArray(codes);
      final String[] displayTexts = ctx.getResources().getStringArray(texts);
      for (int i = 0; i < values.length; i++) {
         if (values[i] == code) {
            return displayTexts[i];
         }
      }
      return null;
    }

    /**
     * Resolves the integer array resource and delegates to the array variant below.
     */
    public static void setSpinnerToCode (final Spinner spinner, final int codes, final int code) {
        final int[] arr = spinner.getContext().getResources().getIntArray(codes);
        setSpinnerToCode(spinner, arr, code);
    }

    /**
     * Selects the first position whose code equals codeValue; when no code matches, the current
     * selection is left as it is.
     */
    public static final void setSpinnerToCode(final Spinner cmbSpinner, final int[] codes, final int codeValue) {
      int idx = -1;
      for (int i = 0; i < codes.length; i++) {
         if (codes[i] == codeValue) {
            idx = i;
            break;
         }
      }
      if (idx >= 0) {
         // The listener is removed while selecting and restored afterwards, so setting the
         // selection from code does not run the user-selection handler.
         AdapterView.OnItemSelectedListener listener = cmbSpinner.getOnItemSelectedListener();
         cmbSpinner.setOnItemSelectedListener(null);
         cmbSpinner.setSelection(idx, false);
         cmbSpinner.setOnItemSelectedListener(listener);
      }
    }
    
    /**
     * Replaces the adapter items with the labels of the JSON entries, sorted by key, and selects
     * the entry whose numeric value equals value exactly. The adapter must be an ArrayAdapter of
     * String; it is cleared before parsing, so on a JSON error the spinner stays empty.
     */
    public static final void initSpinnerFromJson(final Spinner spinner, final String json, final double value) {
       final ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
       adapter.clear();
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final String[] sorted_keys = new String[_json.length()];
          final Iterator<?> keys = _json.keys();
          // copy all keys to the array
          for (int i = 0; keys.hasNext(); i++) {
              sorted_keys[i] = (String) keys.next();
          }
          // Sorting gives a fixed item order, and for arrays the index prefix makes it the array
          // order; e.g. ["B","A"] yields keys "000#B" and "001#A", listed as B then A.
          Arrays.sort(sorted_keys);
          int selectedPos = -1;
          int pos = 0;
          for (String key: sorted_keys) {
              final String[] var = key.split("#");
              adapter.add(var[var.length - 1]);
              final double val = _json.getDouble(key);
              // If several entries have the wanted value, the last one in sorted order stays
              // selected.
              if (val == value) {
                 selectedPos = pos;
              }
              pos++;
          }
          // No match: a placeholder is appended as the last item and selected, taken from the
          // spinner's content description or, when that is empty, the please_select string; e.g.
          // three entries and no match give selection position 3.
          if (selectedPos < 0) {
             adapter.add(TextUtils.isEmpty(spinner.getContentDescription()) ? spinner.getContext().getText(R.string.please_select).toString() : spinner.getContentDescription().toString());
             selectedPos = pos;
          }
          final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
          spinner.setOnItemSelectedListener(null);
          spinner.setSelection(selectedPos, false);
          spinner.setOnItemSelectedListener(listener);
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
    }
    
    /**
     * Returns the label of the first entry, in the object's key iteration order, whose value
     * equals value exactly, or "?" when none matches or the JSON cannot be read; a value that
     * getDouble cannot read also throws and ends in "?".
     */
    public static final String getTextFromJson(final String json, double value) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             final String key = (String) keys.next();
             final double val = _json.getDouble(key);
             if (val == value) {
                final String[] var = key.split("#");
                return var[var.length - 1];
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return "?";
    }

    /**
     * Integer counterpart of the double lookup: same label extraction and "?" fallback, comparing
     * with getInt.
     */
    public static final String getTextFromJson(final String json, int value) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             final String key = (String) keys.next();
             final int val = _json.getInt(key);
             if (val == value) {
                final String[] var = key.split("#");
                return var[var.length - 1];
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return "?";
    }

    /**
     * String counterpart, comparing each value with equals; for array input each element is both
     * value and label, so a match returns the wanted string itself.
     */
    public static final String getTextFromJson(final String json, String value) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             final String key = (String) keys.next();
             final String val = _json.getString(key);
             if (val.equals(value)) {
                final String[] var = key.split("#");
                return var[var.length - 1];
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return "?";
    }

    /**
     * Integer variant of the spinner fill; same flow, sort order and placeholder rule, comparing
     * with getInt.
     */
    public static final void initSpinnerFromJson(final Spinner spinner, final String json, final int value) {
       final ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
       adapter.clear();
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final String[] sorted_keys = new String[_json.length()];
          final Iterator<?> keys = _json.keys();
          // copy all keys to the array
          for (int i = 0; keys.hasNext(); i++) {
              sorted_keys[i] = (String) keys.next();
          }
          Arrays.sort(sorted_keys);
          int selectedPos = -1;
          int pos = 0;
          for (String key: sorted_keys) {
              final String[] var = key.split("#");
              adapter.add(var[var.length - 1]);
              final int val = _json.getInt(key);
              if (val == value) {
                 selectedPos = pos;
              }
              pos++;
          }
          if (selectedPos < 0) {
             adapter.add(TextUtils.isEmpty(spinner.getContentDescription()) ? spinner.getContext().getText(R.string.please_select).toString() : spinner.getContentDescription().toString());
             selectedPos = pos;
          }
          final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
          spinner.setOnItemSelectedListener(null);
          spinner.setSelection(selectedPos, false);
          spinner.setOnItemSelectedListener(listener);
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
    }
    
    /**
     * String variant; unlike the numeric ones it catches any Exception and wraps it with the JSON
     * text and the wanted value in the message before logging.
     */
    public static final void initSpinnerFromJson(final Spinner spinner, final String json, final String value) {
       final ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
       adapter.clear();
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final String[] sorted_keys = new String[_json.length()];
          final Iterator<?> keys = _json.keys();
          // copy all keys to the array
          for (int i = 0; keys.hasNext(); i++) {
              sorted_keys[i] = (String) keys.next();
          }
          Arrays.sort(sorted_keys);
          int selectedPos = -1;
          int pos = 0;
          for (String key: sorted_keys) {
              final String[] var = key.split("#");
              adapter.add(var[var.length - 1]);
              final String val = _json.getString(key);
              if (val.equals(value)) {
                 selectedPos = pos;
              }
              pos++;
          }
          if (selectedPos < 0) {
             adapter.add(TextUtils.isEmpty(spinner.getContentDescription()) ? spinner.getContext().getText(R.string.please_select).toString() : spinner.getContentDescription().toString());
             selectedPos = pos;
          }
          final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
          spinner.setOnItemSelectedListener(null);
          spinner.setSelection(selectedPos, false);
          spinner.setOnItemSelectedListener(listener);
       } catch (final Exception ex) {
          final RuntimeException e = new RuntimeException("json: " + json + "  value: " + value, ex);
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
        }
    }
    
    /**
     * An object is returned unchanged; an array becomes an object mapping "NNN#element" to the
     * element, e.g. ["x","y"] gives {"000#x":"x","001#y":"y"}, so callers treat both forms alike
     * and recover the element as the label.
     */
    private static JSONObject toJSONObject(final Object json) throws JSONException {
       if(json instanceof JSONObject) {
          return (JSONObject)json;
       } else {
          final JSONArray arr = (JSONArray)json;
          final JSONObject obj = new JSONObject();
          for (int i = 0; i < arr.length(); i++) {
             obj.put(NF.format(i) + "#" + arr.getString(i), arr.get(i));
          }
          return obj;
       }
    }
    
    /**
     * Finds the entry whose label, the text after the last '#', equals key and returns its value
     * as a Double; null when no label matches or the JSON or the value cannot be read.
     */
    public static final Double getDoubleFromJson(final String key, final String json) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             String _key = (String) keys.next();
             String[] var = _key.split("#");
             if (key.equals(var[var.length - 1])) {
                return _json.getDouble(_key);
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return null;
    }

    /**
     * Same label lookup returning the value as a string; null when nothing matches or parsing
     * fails.
     */
    public static final String getStringFromJson(final String key, final String json) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             String _key = (String) keys.next();
             String[] var = _key.split("#");
             if (key.equals(var[var.length - 1])) {
                return _json.getString(_key);
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return null;
    }
    

    /**
     * Same label lookup returning the value through getInt; null when nothing matches or the value
     * cannot be read as an int.
     */
    public static final Integer getIntegerFromJson(final String key, final String json) {
       try {
          final JSONObject _json = toJSONObject(new JSONTokener(json).nextValue());
          final Iterator<?> keys = _json.keys();
          while (keys.hasNext()) {
             String _key = (String) keys.next();
             String[] var = _key.split("#");
             if (key.equals(var[var.length - 1])) {
                return _json.getInt(_key);
             }
          }
       } catch (JSONException e) {
          AcoLog.w(TAG, e);
          AcoLog.submitException(e);
       }
       return null;
    }
}
