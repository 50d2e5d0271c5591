package com.coloros.quickstep.events.ui;

import com.coloros.quickstep.events.EventBus;

/**
 * @ClassName FinishRunningRecentsAnimationEvent
 * @Description 用该事件将强制结束正在运行的最近任务动画操作发送出去
 **/

public class FinishRunningRecentsAnimationEvent extends EventBus.Event {
}
