/*
 * Numeric entry field filled by an app keyboard, not a soft keyboard: the keyboard calls
 * appendInput, backspace, clear and togleSign, and each edit is checked against an optional digit
 * mask or regular expression, with a beep and refusal for input that does not fit. Every accepted
 * edit schedules a delayed message on a main-thread handler, and only the newest of several quick
 * edits reaches the text listener. With the incrementer enabled and the field focused and
 * editable, holding a finger steps the value down (left half) or up (right half) every half
 * second, faster over time, and shows the running value in a popup. Lifting the finger writes the
 * value back; sliding away discards it.
 */
package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.MdcKeyboardEnabled;
import ch.torsatec.mdc.common.util.AcoLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.regex.Pattern;

public class MdcEditText extends TextView implements MdcKeyboardEnabled, Handler.Callback {
    /**
     * Default-locale symbols; their decimal separator replaces each escaped dot in input patterns.
     */
    private static final DecimalFormatSymbols DECIMAL_SYMBOLS = new DecimalFormatSymbols();
    /** One tone for every beep; a new one per beep would hold audio resources until none is left. */
    private static ToneGenerator toneGenerator;
    static String TAG = MdcEditText.class.getSimpleName();
    /**
     * Milliseconds an edit waits before the listener is told; a newer edit inside this window
     * replaces the pending notification.
     */
    protected static final long UPDATE_DELAY = 250l;
    /**
     * Grouped format with up to three fraction digits, used to parse the text when a hold starts
     * and to show the popup value; the ungrouped one below writes the final value back so it can
     * pass the mask or pattern.
     */
    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###;-##,###,##0.###");
    static final NumberFormat DECIMAL_FORMAT1 = new DecimalFormat("######0.###;-#######0.###");

    /**
     * Milliseconds between increment ticks while a finger is held.
     */
    static final int incrementIntervalMs = 500;
    /**
     * Each tick adds the current level's step; afterMs is how long after the press (first level)
     * or after entering the previous level the next level starts. Trace: press at 0 sets the first
     * level for 1000; the tick at 500 changes nothing; at about 1000 the step becomes 1 and the
     * next level is due near 5000, where the step becomes 5; the last level with step 10 follows
     * about 5000 ms later, and no level comes after it.
     */
    static final IncrementLevel[] incrementLevels = new IncrementLevel[] { new IncrementLevel(1, 1000),
                                                                           new IncrementLevel(5, 4000),
                                                                           new IncrementLevel(10, 5000) };

    private boolean hasFocus = false;
    private boolean readOnly = false;
    /**
     * Default priority, also reported whenever the field is read-only.
     */
    private int focusPriority = -10;
    private MdcKeyboard keyboard;
    private Pattern inputPattern = null;
    private String inputMask = null;
    private int textColorReadOnly;
    private int textColorEdit;
    private int textColorFocus;
    private Drawable backgroundReadOnly;
    private Drawable backgroundFocus = null;
    private Drawable backgroundEdit = null;
    private OnTextChangedListener onTextChangedListener = null;

    /**
     * Time of the latest edit that scheduled a notification; a delayed message carrying an older
     * time is dropped.
     */
    long lastChange = 0l;
    /**
     * Runs handleMessage on the main thread; finalize sets it to null, after which edits only log
     * a warning.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private boolean incrementerEnabled = false;
    /**
     * Bounds for stepping; a minimum of zero or more also makes togleSign refuse a minus sign.
     */
    private int minValue = 0;
	private int maxValue = Integer.MAX_VALUE;
	/**
	 * Non-null only between the start of a hold and its stop or cancel.
	 */
	private IncrementState incrementState;


    public MdcEditText(Context context) {
        super(context);
        backgroundReadOnly = getBackground();
        // Without attributes, all three colors equal the current text color, and no focus or edit
        // background is set, so the background stays as it is.
        textColorReadOnly = textColorEdit = textColorFocus = getTextColors().getDefaultColor();
        adjustColors();
    }

    public MdcEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values fall back to the MdcEdit_Large style when neither the layout nor the
        // theme style gives them.
        TypedArray input = context.obtainStyledAttributes(attrs, R.styleable.MdcEditText, defStyleAttr, R.style.MdcEdit_Large);
        initialize(context, input);
    }

    public MdcEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.styleable.MdcTheme_mdcEditStyle);
    }

    private void initialize(Context context, TypedArray input) {
        // The color and background the view has before attributes are read become the read-only
        // look and the fallback for the focus and edit colors.
        textColorReadOnly = getTextColors().getDefaultColor();
        backgroundReadOnly = getBackground();

        String pattern = input.getString(R.styleable.MdcEditText_inputPattern);
        if (pattern != null) {
        	setInputPattern(pattern);
        }
        
        inputMask = input.getString(R.styleable.MdcEditText_inputMask);

        readOnly = input.getBoolean(R.styleable.MdcEditText_readOnly, false);
        focusPriority = input.getInt(R.styleable.MdcEditText_focusPriority, -10);
        backgroundFocus = input.getDrawable(R.styleable.MdcEditText_backgroundFocus);
        textColorFocus = input.getColor(R.styleable.MdcEditText_textColorFocus, textColorReadOnly);
        backgroundEdit = input.getDrawable(R.styleable.MdcEditText_backgroundEdit);
        textColorEdit = input.getColor(R.styleable.MdcEditText_textColorEdit, textColorReadOnly);

        // Every attribute must be read before recycling; the array must not be used afterwards.
        input.recycle();

        adjustColors();

        // The touch listener consumes every event, so clicks reach this view only through its call
        // to performClick.
        setOnTouchListener(new TouchListener());
    }

    public void setInputPattern(String pattern) {
    	// Literal text replacement: each backslash-dot pair becomes a backslash plus the locale
    	// separator, e.g. "\d+(\.\d?)?" turns into "\d+(\,\d?)?" with a comma separator, still
    	// matching the separator literally.
    	pattern = pattern.replace("\\.", "\\" +  DECIMAL_SYMBOLS.getDecimalSeparator());
        inputPattern = Pattern.compile(pattern);
	}

    public void setInputMask(String mask) {
        inputMask = mask;
    }

    public void setFocusPriority(int focusPriority) {
        this.focusPriority = focusPriority;
    }

    @Override
    public int getAppFocusPriority() {
        return readOnly ? -10 : focusPriority;
    }

    @Override
    public void setAppFocus(boolean hasFocus) {
        // A change to the same state does nothing, and a read-only field can lose focus but never
        // gain it.
        if(this.hasFocus == hasFocus || (hasFocus && readOnly))
            return;

        this.hasFocus = hasFocus;
        if(keyboard != null) {
            keyboard.setFocus(this, hasFocus);
        }

        adjustColors();
    }

    public void setReadOnly(boolean readOnly) {
        if(this.readOnly != readOnly) {
            // Focus is given up while the old flag is still set, so the keyboard hears of the loss
            // first; after either change it is asked through setFocusIfNone.
            if(readOnly && hasFocus)
                setAppFocus(false);
            this.readOnly = readOnly;
            // The field is clickable only while editable.
            setClickable(!readOnly);
            adjustColors();
            if(keyboard != null) {
                keyboard.setFocusIfNone();
            }
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Focus wins over read-only. Focus and edit backgrounds are set only when configured, so
     * without an edit background the field keeps whatever background it last had, such as the
     * focus one.
     */
    private void adjustColors() {
        if(hasFocus) {
            setTextColor(textColorFocus);
            if(backgroundFocus != null)
                setBackground(backgroundFocus);
        } else if(readOnly) {
            setTextColor(textColorReadOnly);
            setBackground(backgroundReadOnly);
        } else {
            setTextColor(textColorEdit);
            if(backgroundEdit != null)
                setBackground(backgroundEdit);
        }
    }

    @Override
    public void clear() {
        setText("");
        startDeferedUpdate();
    }

    @Override
    public void backspace() {
        // Trace: "-5" or "-" is cleared entirely so no lone minus remains; "12.5" loses the 5 and
        // then the bare trailing dot, giving "12". Only a literal dot is dropped, not a locale
        // comma.
        if (getText() != null && getText().length() > 0) {
            if(getText().length() <= 2 && getText().charAt(0) == '-') {
                setText(null);
            } else {
                CharSequence text = getText().subSequence(0, getText().length() - 1);
                if(text.length() > 0 && text.charAt(text.length() - 1) == '.') {
                    text = text.subSequence(0, text.length() - 1);
                }
                setText(text);
            }
        }

        startDeferedUpdate();
    }

    @Override
    public void togleSign() {
        if (getText() != null && getText().length() > 0) {
        	// A non-negative minimum forbids negative values, so the field only beeps, yet the
        	// notification below is still scheduled. Empty text does nothing at all.
        	if(minValue >= 0) {
    	        if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    	        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        		
        	}
        	else if(getText().charAt(0) == '-') {
                setText(getText().subSequence(1, getText().length()));
            } else {
                setText("-" + getText().toString());
            }

            startDeferedUpdate();
        }
    }

    private void startDeferedUpdate() {
        if(handler == null) {
            AcoLog.w(TAG, "startDeferedUpdate: handler is null");
            return;
        }

        // Without a listener nothing is scheduled. Example: edits at 0 and 100 ms post messages
        // due at 250 and 350; at 250 the stored time 100 is newer than the message's 0, so it is
        // dropped, and only the one at 350 notifies.
        if(onTextChangedListener != null) {
            lastChange = System.currentTimeMillis();
            Message msg = handler.obtainMessage(MessageType.DeferredUpdate.ordinal(),
                    lastChange);
            handler.sendMessageDelayed(msg, UPDATE_DELAY);
        }
    }

    @Override
    public boolean appendInput(CharSequence append) {
    	// Each '0' in the mask takes one digit; any other mask character is inserted automatically
    	// before the next digit. Trace with mask "00:00" and text "12": appending "3" adds ':'
    	// then '3', giving "12:3". A non-digit or a full mask rejects the whole appended string,
    	// even its earlier fitting characters, leaving the text unchanged.
    	if(inputMask != null) {
    		StringBuilder rval = new StringBuilder(getText());
    		nextChar:
    		for(int i=0;i<append.length(); i++) {
    			char chr = append.charAt(i);
    			if(chr >= '0' && chr <= '9') {
    				while(inputMask.length() > rval.length()) {
    					char curMask = inputMask.charAt(rval.length());
    					if(curMask == '0') {
    						rval.append(chr);
    						continue nextChar;
    					} else {
    						rval.append(curMask);
    					}
    				}
    			}
    			// non-digit input or mask exhausted
		        try {
		            if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		        } catch(Exception ex) {
                	// ignore
                }
                return false;
    		}
    		setText(rval);
    	} else if(inputPattern != null) {
            // The pattern must match the whole resulting text, so it has to accept partial entries
            // such as "1" while typing.
            String test = getText().toString() + append.toString();
            if(!inputPattern.matcher(test).matches()) {
		        try {
		            if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		        } catch(Exception ex) {
                	// ignore
                }
		        return false;
            }
            setText(test);
        } else {
            setText(getText().toString() + append.toString());
        }

        startDeferedUpdate();
        return true;
    }

    /**
     * Called from the deferred message with the text current at that moment.
     */
    protected void notifiyChangeListener() {
        if(onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(this, getText());
        }
    }

    protected boolean isHasFocus() {
        return hasFocus;
    }

    @Override
    public void setKeyboard(MdcKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public interface OnTextChangedListener {
        void onTextChanged(View view, CharSequence text);
    }

    @Override
    public boolean hasAppFocus() {
        return hasFocus;
    }

    /**
     * Drops pending messages when the object is finalized.
     */
    @Override
    protected void finalize() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * A null bound keeps the current one, defaulting to 0 and Integer.MAX_VALUE; nothing in this
     * class turns the incrementer off again.
     */
    public void enableIncrementer(Integer minValue, Integer maxValue) {
    	incrementerEnabled = true;
    	if(minValue != null)
    		MdcEditText.this.minValue = minValue;
    	if(maxValue != null)
    		MdcEditText.this.maxValue = maxValue;
    }

    enum MessageType {
        /**
         * The ordinal travels as the message's what and is mapped back through values() in
         * handleMessage.
         */
        DeferredUpdate, Increment
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(MessageType.values()[msg.what]) {
            case DeferredUpdate:
                // The message object carries the edit time as a Long.
                if(lastChange <= (Long)msg.obj) {
                    notifiyChangeListener();
                }
                break;
            case Increment:
                if(incrementState != null) {
                    if (incrementState.nextLevelAt <= System.currentTimeMillis()) {
                        // The popup appears only on the first level change, so a short tap never
                        // shows it.
                        if (incrementState.popup == null) {
                            incrementState.popup = createPopup();
                        }
                        if (incrementState.currentLevel == null) {
                            incrementState.currentLevel = 0;
                        } else if (incrementLevels.length > incrementState.currentLevel + 1) {
                            incrementState.currentLevel++;
                        }
                        // On the last level the next change is set to Long.MAX_VALUE, so the step
                        // stays at 10.
                        if (incrementLevels.length > incrementState.currentLevel + 1) {
                            incrementState.nextLevelAt = System.currentTimeMillis()
                                    + incrementLevels[incrementState.currentLevel + 1].afterMs;
                        } else {
                            incrementState.nextLevelAt = Long.MAX_VALUE;
                        }
                    }

                    // Steps are clamped: value 3 with minimum 0 and backward step 5 gives 0;
                    // before the first level nothing changes.
                    if (incrementState.currentLevel != null) {
                        if (incrementState.backward) {
                            incrementState.currentValue =
                                    incrementState.currentValue - incrementLevels[incrementState.currentLevel].increment >= minValue ?
                                    incrementState.currentValue - incrementLevels[incrementState.currentLevel].increment : minValue;
                        } else {
                            incrementState.currentValue =
                                    incrementState.currentValue + incrementLevels[incrementState.currentLevel].increment <= maxValue ?
                                            incrementState.currentValue + incrementLevels[incrementState.currentLevel].increment : maxValue;
                        }

                        // The popup layout must contain a text view with the id text.
                        TextView txt = ((TextView) incrementState.popup.getContentView().findViewById(R.id.text));
                        txt.setText(DECIMAL_FORMAT.format(incrementState.currentValue));
                    }
                }

                // A new tick is scheduled after every one, so ticking goes on until
                // stopIncrementing or cancelIncrementing removes pending Increment messages.
                Message followUp = handler.obtainMessage(MessageType.Increment.ordinal());
                handler.sendMessageDelayed(followUp, incrementIntervalMs);
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        // Takes app focus before the default click handling runs.
        setAppFocus(true);
        return super.performClick();
    }

    private PopupWindow createPopup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.increment_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Fields in the left third of the screen get the popup 100 px to the right and 180 px up,
        // others 150 px to the left and 80 px up.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int[] location = new int[2];
        this.getLocationOnScreen (location);
        if(location[0] < width / 3) {
            popupWindow.showAsDropDown(this, 1 * 100, -180, 0);
        } else {
            popupWindow.showAsDropDown(this, -1 * 150, -80, 0);
        }

        return popupWindow;
    }

    void startIncrementing(boolean backward) {
		// Empty text starts at 0; text that cannot be parsed cancels the hold. Parsing stops at
		// the first unusable character, so "12abc" starts at 12.
		if (hasAppFocus() && !isReadOnly() && incrementerEnabled) {
			Double current = null;
			if(getText() != null && !getText().toString().trim().isEmpty()) {
                try {
                    current = DECIMAL_FORMAT.parse(getText().toString()).doubleValue();
                } catch (Exception e) {
                    current = null;
                }
            } else {
                current = 0d;
            }

            if (current != null) {
				// Pager swiping and list scrolling are switched off so the held finger is not
				// taken over by a parent.
				enableTouchInParents(false);
                incrementState = new IncrementState();
				incrementState.nextLevelAt = System.currentTimeMillis() + incrementLevels[0].afterMs;
				incrementState.currentValue = current;
				incrementState.backward = backward;
                Message msg = handler.obtainMessage(MessageType.Increment.ordinal());
                handler.sendMessageDelayed(msg, incrementIntervalMs);
				AcoLog.d(TAG, "incrementing started");
			}
		}
	}

	/**
	 * Called on fast rightward movement: pushes the next level change a full afterMs from now,
	 * holding the current speed; on the last level nothing changes.
	 */
	void resetLeveling() {
        if(incrementState != null) {
            if (incrementState.currentLevel == null) {
                incrementState.nextLevelAt = System.currentTimeMillis() + incrementLevels[0].afterMs;
            } else if (incrementLevels.length > incrementState.currentLevel + 1) {
                incrementState.nextLevelAt = System.currentTimeMillis() + incrementLevels[incrementState.currentLevel + 1].afterMs;
            }
        }
	}

	void stopIncrementing() {
        handler.removeMessages(MessageType.Increment.ordinal());
        if(incrementState != null) {
            if(incrementState.popup != null) {
				incrementState.popup.dismiss();
            }
            // The value is written back only if a level was reached, as ungrouped text through
            // clear and appendInput so the mask or pattern applies; if it is refused, the old text
            // is appended again. Each call schedules a notification, and the deferred check
            // delivers only the last.
            if(incrementState.currentLevel != null) {
                CharSequence old = getText();
                clear();
                if(!appendInput(DECIMAL_FORMAT1.format(incrementState.currentValue))) {
                    appendInput(old);
                }
            }
            incrementState = null;
        }

		enableTouchInParents(true);
		AcoLog.d(TAG, "stop incrementing");
	}

    /**
     * Ends a hold without writing the stepped value back.
     */
    void cancelIncrementing() {
        handler.removeMessages(MessageType.Increment.ordinal());
        if(incrementState != null) {
            if(incrementState.popup != null) {
                incrementState.popup.dismiss();
            }
            incrementState = null;
        }

        enableTouchInParents(true);
        AcoLog.d(TAG, "cancel incrementing");
    }

    /**
     * Walks up the parents separately for the nearest pager and the nearest expandable list,
     * toggling each one found.
     */
    private void enableTouchInParents(boolean enable) {
        for(ViewParent parent = this.getParent(); parent != null; parent = parent.getParent())
        	if(parent instanceof CustomViewPager) {
        		((CustomViewPager)parent).enableSwipe(enable);
				AcoLog.d(TAG, enable ? "Swipe enabled" : "Swipe disabled");
        		break;
        	}
        for(ViewParent parent = this.getParent(); parent != null; parent = parent.getParent())
        	if(parent instanceof CustomExpandableListView) {
        		((CustomExpandableListView)parent).enableScroll(enable);
				AcoLog.d(TAG, enable ? "Scroll enabled" : "Scroll disabled");
        		return;
        	}
    }

    /**
     * Touch on the left half steps down, on the right half up. Velocity is computed in pixels per
     * millisecond, so 0.5 means 500 px/s rightward; moving more than 25 px outside the view
     * cancels the hold.
     */
    static class TouchListener implements View.OnTouchListener {
		private VelocityTracker vtracker;

		@Override
		public boolean onTouch(View view, MotionEvent touchEvent) {
			MdcEditText mdcEditText = (MdcEditText)view;
			switch (touchEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
                    vtracker = VelocityTracker.obtain();
                    vtracker.addMovement(touchEvent);

	            	mdcEditText.startIncrementing(touchEvent.getX() / view.getWidth() < 0.5);
					break;
	            }
	            case MotionEvent.ACTION_UP: {
                    vtracker = null;

	            	// Click first so the field gains focus, then the stepped value is written
	            	// back.
	            	mdcEditText.performClick();
	            	mdcEditText.stopIncrementing();
	            	break;
	            }
	            case MotionEvent.ACTION_MOVE: {
                    vtracker.addMovement(touchEvent);
                    vtracker.computeCurrentVelocity(1);
                    if (touchEvent.getX() < -25 || touchEvent.getX() > mdcEditText.getWidth() + 25
                            || touchEvent.getY() < -25 || touchEvent.getY() > mdcEditText.getHeight() + 25) {
                        mdcEditText.cancelIncrementing();
                    } else if(vtracker.getXVelocity() > 0.5) {
                        mdcEditText.resetLeveling();
					}
                    break;
	            }
	            case MotionEvent.ACTION_CANCEL: {
                    vtracker = null;

	            	mdcEditText.cancelIncrementing();
	            	break;
	            }
            }
			return true;
	    }
	}

    static class IncrementLevel {
        IncrementLevel(int increment, long afterMs) {
            this.afterMs = afterMs;
            this.increment = increment;
        }

        final long afterMs;
        final int increment;
    }

	/**
	 * currentLevel stays null until the first level is reached; popup stays null until then as
	 * well.
	 */
	static class IncrementState {
		PopupWindow popup;
		Integer currentLevel;
		double currentValue;
		long nextLevelAt;
		boolean backward;
	}
}
