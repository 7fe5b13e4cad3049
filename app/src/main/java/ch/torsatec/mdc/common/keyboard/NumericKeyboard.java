/*
 * Puts a numeric on-screen keyboard, built from an XML key layout, in front of custom input views
 * and sends each key to whichever registered field holds focus. attachTo and
 * registerAdditionalView walk view trees to collect fields implementing MdcKeyboardEnabled. Fields
 * report their own focus changes through setFocus, and focus can also be chosen by priority. Keys
 * with a second code wait for a delayed handler message: releasing earlier sends the first code,
 * while holding 500 ms vibrates and sends the second. With no focused field, every key only beeps.
 */
package ch.torsatec.mdc.common.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.util.AcoLog;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main class for numeric keyboard functionality.
 */
public class NumericKeyboard implements KeyboardView.OnKeyboardActionListener, MdcKeyboard, Handler.Callback {

    private static final String TAG = "NumericKeyboard";
    /** One tone for every beep; a new one per beep would hold audio resources until none is left. */
    private static ToneGenerator toneG;

    KeyboardView keyboardView;
    Keyboard keyboardNumeric;
    /**
     * Every registered field in registration order; nothing checks for duplicates, so registering
     * the same view twice adds it twice.
     */
    List<MdcKeyboardEnabled> fields = new ArrayList<MdcKeyboardEnabled>();
    private Handler handler = new Handler(Looper.getMainLooper(), this);;
    /**
     * Maps a key's first code to its long-press code; it is filled once in the constructor.
     */
    private Map<Integer, Integer> alternateKeys = new HashMap<Integer, Integer>();
    private final static int WAIT_FOR_LONG_PRESS = 1;
    private final static int LONG_PRESS_MS = 500;
    final Activity activity;
    /**
     * The field receiving key input, or null when no field has focus and keys only beep.
     */
    MdcKeyboardEnabled focusedOn;
    /**
     * Decimal separator of the default locale, read when the class loads, so the '.' key types a
     * comma where that locale uses one.
     */
    private static final DecimalFormatSymbols DECIMAL_SYMBOLS = new DecimalFormatSymbols();
    /**
     * First code of a key whose long press is still pending; null when none is pending or the long
     * press already fired.
     */
    private Integer currentPrimaryCode;
	
	/**
	 * Constructor for keyboard definition. Use this when using another keyboard definition than keyboard_numeric.xml
	 * @param activity Reference to parent activity
     * @param keyboard_view Resource identifier of keyboard view definition
     * @param numeric Resource identifier of numeric keyboard definition
	 */
    @SuppressWarnings("ResourceType")
	public NumericKeyboard(Activity activity, int keyboard_view, int numeric) {
		this.activity = activity;

        keyboardNumeric =  new Keyboard(activity, numeric);
        // keys with a second code get an alternate value on long press
        for (Keyboard.Key key : keyboardNumeric.getKeys()) {
            // Only a positive second code counts. A key listing one code, or a second code of zero
            // or below, types its first code as soon as it is pressed.
            if (key.codes.length > 1 && key.codes[1] > 0) {
                alternateKeys.put(key.codes[0], key.codes[1]);
            }
        }

		// Inflated without a parent, so the view is in no layout yet; getKeyboardView hands it out
		// for placement.
		keyboardView = (KeyboardView) activity.getLayoutInflater().inflate(keyboard_view, null);
		keyboardView.setKeyboard(keyboardNumeric);
        keyboardView.setOnKeyboardActionListener(this);
		keyboardView.setPreviewEnabled(false); 
	}

    /**
     * Constructor for standard keyboard definition. Uses layout/keyboard.xml and xml/keyboard_numeric.xml
     * @param activity Reference to parent activity
     */
	public NumericKeyboard(Activity activity) {
		this(activity, R.layout.keyboard);
	}

    /**
     * Constructor for standard keyboard definition. Uses xml/keyboard_numeric.xml
     * @param activity Reference to parent activity
     * @param keyboard_view Resource identifier of keyboard view definition
     */
    @SuppressWarnings("ResourceType")
	public NumericKeyboard(Activity activity, int keyboard_view) {
        this(activity, keyboard_view, R.xml.keyboard_numeric);
    }

    @Override
    public void onPress(int primaryCode) {
        // Example: for a key with codes {a, b}, pressing posts a message carrying b for 500 ms
        // later. Releasing before then sends a; otherwise handleMessage sends b.
        if (alternateKeys.containsKey(primaryCode)) {
            currentPrimaryCode = primaryCode;
            Message m = handler.obtainMessage(WAIT_FOR_LONG_PRESS, alternateKeys.get(primaryCode), 0);
            handler.sendMessageDelayed(m, LONG_PRESS_MS);
        } else {
            currentPrimaryCode = null;
            processKey(primaryCode);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        // Null here means the key was already sent on press or by the long press, so releasing
        // must not send it again.
        if (currentPrimaryCode != null) {
            // Cancels the pending long press before sending the first code, so a quick tap never
            // yields both codes.
            handler.removeMessages(WAIT_FOR_LONG_PRESS);
            processKey(currentPrimaryCode);
            currentPrimaryCode = null;
        }
    }

    private void processKey(int primaryCode) {
        if (focusedOn != null) {
            // Command codes are tested before the character branches so they are not appended as
            // characters by the final branch.
            if (primaryCode == KEY_CLEAR) {
                focusedOn.clear();
            } else if (primaryCode == KEY_BACKSPACE) {
                focusedOn.backspace();
            } else if (primaryCode == KEY_CR) {
                setFocusToNext();
            } else if ((char)primaryCode == '.') {
                // The layout's '.' key is replaced by the locale's decimal separator.
                focusedOn.appendInput(new String(new char[] {DECIMAL_SYMBOLS.getDecimalSeparator()}));
            } else if((char)primaryCode == '-') {
                // The '-' key toggles the field's sign instead of typing a minus.
                focusedOn.togleSign();
            } else {
                focusedOn.appendInput(new String(new char[] {(char)primaryCode}));
            }
        } else {
            try
            {
                // Created on the first beep and kept in the static field. Any failure creating or
                // playing the tone is ignored, so a key press never throws from here.
                if (toneG == null) toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (Exception e) {}
        }
    }

	/**
	 * Input is taken from onPress and onRelease instead, so the remaining listener callbacks do
	 * nothing.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public KeyboardView getKeyboardView() {
		return keyboardView;
	}

    /**
     * Sets focus to the first factor along the priority flag.
     * This method does not "rotate" focus, but only sets focus to the defined field if it currently
     * does not have a field
     */
    @Override
    public void setFocusIfNone() {
        // Picks the field with the lowest non-negative priority, and negative priorities are never
        // chosen. Example: priorities -1, 3, 2 choose the field with 2. On a tie the first
        // registered field stays, since only a strictly smaller value replaces it.
        MdcKeyboardEnabled newFocus = null;
        int minPrio = Integer.MAX_VALUE;
        for (MdcKeyboardEnabled field : fields) {
            int newPriority = field.getAppFocusPriority();
            if (newPriority >= 0 && newPriority < minPrio) {
                newFocus = field;
                minPrio = newPriority;
            }
        }
        // Only on a change is the old field told to drop focus and the new one told to take it;
        // with no eligible field, focus becomes null.
        if (focusedOn != newFocus) {
            if (focusedOn != null)
                focusedOn.setAppFocus(false);
            if (newFocus != null)
                newFocus.setAppFocus(true);
            focusedOn = newFocus;
        }
    }

    @Override
    public void clearFocus() {
        if (focusedOn != null) {
            focusedOn.setAppFocus(false);
            AcoLog.d(TAG, "focus cleared");
        }
        focusedOn = null;
    }

    @Override
    public void setFocus(MdcKeyboardEnabled field, boolean focus) {
        // Only focusedOn changes here, except that a field taking focus from another makes the old
        // one drop it. Losing focus from a field that isn't focused, or gaining it when already
        // focused, changes nothing.
        if (field == focusedOn && !focus) {
            focusedOn = null;
            AcoLog.d(TAG,"focus none ");
        } else if(field != focusedOn && focus) {
            if (focusedOn != null) {
                focusedOn.setAppFocus(false);
                AcoLog.d(TAG, "focus changed ");
            } else {
                AcoLog.d(TAG,"focus set");
            }
            focusedOn = field;
        } else {
            AcoLog.d(TAG, "focus unchanged");
        }
    }

    /**
     * Called only from processKey, where focusedOn is non-null. Chooses the smallest priority
     * above the current one, or else wraps to the smallest below it; fields sharing the current
     * priority are skipped. Example: with priorities 1, 2, 3 and 3 focused, none is higher, so 1
     * is chosen.
     */
    private void setFocusToNext() {
        MdcKeyboardEnabled newFocus = null;
        MdcKeyboardEnabled newOverFlow = null;
        for (MdcKeyboardEnabled field : fields) {
            if (field.getAppFocusPriority() < focusedOn.getAppFocusPriority()) {
                if (newOverFlow == null ||
                        field.getAppFocusPriority() < newOverFlow.getAppFocusPriority()) {
                    newOverFlow = field;
                }
            } else if(field.getAppFocusPriority() > focusedOn.getAppFocusPriority()) {
                if (newFocus == null ||
                        field.getAppFocusPriority() < newFocus.getAppFocusPriority()) {
                    newFocus = field;
                }
            }
        }
        if (newFocus != null) {
            // Only the chosen field is told to take focus; focusedOn is not changed here.
            newFocus.setAppFocus(true);
        } else if (newOverFlow != null) {
            newOverFlow.setAppFocus(true);
        } else {
            // ignore, it's Ok not to have a focus;
        }

    }

    @Override
    public void attachTo(View containerView) {
        // A ViewGroup is searched even if it implements MdcKeyboardEnabled itself. A plain field
        // is added directly, and any other view is ignored.
        if (containerView instanceof ViewGroup) {
            processViewGroup(((ViewGroup)containerView), false);
        } else if (containerView instanceof MdcKeyboardEnabled) {
            fields.add(((MdcKeyboardEnabled)containerView));
            ((MdcKeyboardEnabled)containerView).setKeyboard(this);
        }
	}

    /**
     * Returns the net change in registered fields, +1 per field added and -1 per field removed.
     * Fields nested inside another field are not searched.
     */
    private int processViewGroup(ViewGroup group, boolean remove) {
        int changed = 0;
        int children = group.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = group.getChildAt(i);
            if (child instanceof  MdcKeyboardEnabled) {
                // A field being added or removed is unfocused first, so focusedOn does not keep
                // pointing at it.
                if (focusedOn == child)
                    setFocus((MdcKeyboardEnabled)child, false);
                if (remove) {
                    fields.remove(child);
                    ((MdcKeyboardEnabled)child).setKeyboard(null);
                    changed--;
                } else {
                    fields.add((MdcKeyboardEnabled)child);
                    ((MdcKeyboardEnabled)child).setKeyboard(this);
                    changed++;
                }
            } else if (child instanceof ViewGroup) {
                changed += processViewGroup((ViewGroup)child, remove);
            }
        }
        return changed;
    }

    @Override
    public void setFocusToFirst() {
        // The current field is told to drop focus before setFocusIfNone searches again by
        // priority.
        if (focusedOn != null)
            focusedOn.setAppFocus(false);
        setFocusIfNone();
    }

    @Override
    public void registerAdditionalView(ViewGroup container) {
        int added = processViewGroup(container, false);
        AcoLog.d(TAG, added + " fields added");
    }

    @Override
    public void unregisterView(ViewGroup container) {
        // processViewGroup counts removals as negative, so the logged number is zero or below.
        int removed = processViewGroup(container, true);
        AcoLog.d(TAG, removed + " fields removed");
    }

    @Override
    public boolean handleMessage(Message message) {
        // Clearing the pending code first stops onRelease from also sending the short-press code.
        currentPrimaryCode = null;
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(150);
        // arg1 carries the alternate code that onPress stored in the message.
        processKey(message.arg1);
        return true;
    }

    @Override
    protected void finalize() {
        // Drops any pending long-press message when the object is collected.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
