/*
 * Declares an on-screen keyboard that registers input views, moves key focus among them, and
 * defines its special key codes.
 */
package ch.torsatec.mdc.common.keyboard;

import android.view.View;
import android.view.ViewGroup;

public interface MdcKeyboard {

    /**
     * Carriage return, 13 in ASCII.
     */
    static final int KEY_CR = 13;
    int KEY_CLEAR = 10001;
    int KEY_BACKSPACE = 10000;

    View getKeyboardView();
    void setFocusIfNone();
    void clearFocus();
    void setFocusToFirst();
    void setFocus(MdcKeyboardEnabled focusedOn, boolean focus);
    void registerAdditionalView(ViewGroup view);
    void unregisterView(ViewGroup view);
    public void attachTo(View view);

}
