package ch.torsatec.mdc.common.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ch.torsatec.mdc.common.widget.MdcEditText;

@RunWith(RobolectricTestRunner.class)
public class NumericKeyboardTest {

    private static void tap(NumericKeyboard keyboard, int... codes) {
        for (int code : codes) {
            keyboard.onPress(code);
            keyboard.onRelease(code);
        }
    }

    @Test
    public void typesIntoTheFocusedFieldAndEnterMovesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumericKeyboard keyboard = new NumericKeyboard(activity);
        LinearLayout form = new LinearLayout(activity);
        MdcEditText quantity = new MdcEditText(activity);
        MdcEditText price = new MdcEditText(activity);
        price.setFocusPriority(1);
        quantity.setFocusPriority(0);
        form.addView(price);
        form.addView(quantity);
        keyboard.attachTo(form);

        keyboard.setFocusIfNone();
        assertTrue(quantity.hasAppFocus());
        tap(keyboard, '1', '.', '5');
        assertEquals("1.5", quantity.getText().toString());

        tap(keyboard, MdcKeyboard.KEY_CR, '7', '0', MdcKeyboard.KEY_BACKSPACE, '2');
        assertTrue(price.hasAppFocus());
        assertEquals("72", price.getText().toString());

        keyboard.onPress('0');                                   // held: its second code, clear
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        keyboard.onRelease('0');
        assertEquals("", price.getText().toString());

        tap(keyboard, MdcKeyboard.KEY_CR, '9');                  // wraps to the lowest priority
        assertEquals("1.59", quantity.getText().toString());
    }
}
