package com.coloros.quickstep.events.ui;

import com.coloros.quickstep.events.EventBus;

/**
 * @Description 通知锁屏刷新自己的View
 **/

public class UpdateLockViewEvent extends EventBus.Event {
}
