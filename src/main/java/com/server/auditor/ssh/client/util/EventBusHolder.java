/*
 * Holds one app-wide EventBus instance, separate from EventBus.getDefault(), for posting and
 * subscribing.
 */
package com.server.auditor.ssh.client.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus eventBus = new EventBus();

    public static EventBus getEventBus() {
        return eventBus;
    }
}
