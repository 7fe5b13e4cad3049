package ch.torsatec.mdc.common.keyboard;

/**
 * Interface to be implemented by custom controls to work together with numeric keyboard
 */
public interface MdcKeyboardEnabled {
    void setKeyboard(MdcKeyboard keyboard);
    /**
     * Lower values get focus first; setFocusIfNone skips negative values.
     */
    int getAppFocusPriority();
    boolean hasAppFocus();
    void setAppFocus(boolean focus);
    boolean appendInput(CharSequence text);
    void clear();
    void backspace();
    void togleSign();
}
