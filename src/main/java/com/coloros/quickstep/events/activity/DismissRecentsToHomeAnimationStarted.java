/*
 * Event that records whether the return from Recents to the home screen is animated, read from its
 * final field.
 */
package com.coloros.quickstep.events.activity;

import com.coloros.quickstep.events.EventBus;

/**
 * @Description 记录是否以动画方式退回到桌面
 **/

public class DismissRecentsToHomeAnimationStarted extends EventBus.AnimatedEvent {
    public final boolean animated;

    public DismissRecentsToHomeAnimationStarted(boolean animated) {
        this.animated = animated;
    }
}
