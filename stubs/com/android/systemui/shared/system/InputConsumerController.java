// Stand-in for SystemUI's shared library InputConsumerController: the input consumer that takes the
// touches over the recents animation's app window, handing them to a listener.
package com.android.systemui.shared.system;

import android.view.InputEvent;

public class InputConsumerController {

    /** Gets the input events while the consumer is registered; true when the event was handled. */
    public interface InputListener {
        boolean onInputEvent(InputEvent ev);
    }

    private InputListener mListener;
    private boolean mRegistered;

    public static InputConsumerController getRecentsAnimationInputConsumer() {
        return new InputConsumerController();
    }

    public void setInputListener(InputListener listener) {
        mListener = listener;
    }

    public void registerInputConsumer() {
        mRegistered = true;
    }

    public void unregisterInputConsumer() {
        mRegistered = false;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** Hands an event to the listener while registered. */
    public boolean dispatch(InputEvent ev) {
        return mRegistered && mListener != null && mListener.onInputEvent(ev);
    }
}
