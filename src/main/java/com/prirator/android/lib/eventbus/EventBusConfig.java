/*
 * Ties one subscriber to the default EventBus; each getInstance call makes a new wrapper.
 */
package com.prirator.android.lib.eventbus;

import de.greenrobot.event.EventBus;

/**
 * EventBusConfig
 * description: 为一个订阅者注册和注销EventBus
 *
 */
public class EventBusConfig {

  private final Object subscriber;

  private EventBusConfig(Object subscriber) {
    this.subscriber = subscriber;
  }

  public static EventBusConfig getInstance(Object subscriber) {
    return new EventBusConfig(subscriber);
  }

  /** 注册订阅者,已注册时不重复注册 */
  public void enable() {
    // Checking first keeps a second enable from registering twice.
    if (!EventBus.getDefault().isRegistered(subscriber)) {
      EventBus.getDefault().register(subscriber);
    }
  }

  public void disable() {
    // Calling disable twice, or before enable, therefore does nothing.
    if (EventBus.getDefault().isRegistered(subscriber)) {
      EventBus.getDefault().unregister(subscriber);
    }
  }
}
