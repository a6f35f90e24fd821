/*
 * Turns D-pad presses on a dock icon into focus moves by mapping each arrow key to a focus
 * direction and giving focus to the view that focusSearch finds that way.
 */
package com.gn8.launcher;

import android.view.KeyEvent;
import android.view.View;

/** Moves the focus between dock icons with the arrow keys. */
public class HotseatIconKeyEventListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return false;
        }
        // On key up nothing is searched and the result is false, so focus moves only on key down.
        View next = event.getAction() == KeyEvent.ACTION_DOWN ? v.focusSearch(direction) : null;
        return next != null && next.requestFocus();
    }
}
