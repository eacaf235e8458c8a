/*
 * Maps an integer mode to one connection trigger category and a one-element list of trigger types.
 * Mode 1 selects device shutdown, mode 2 selects Wi-Fi scan, and any other value, including 0,
 * selects device boot. Both values are fixed in the constructor and are returned unchanged by the
 * two overrides.
 */
package app.core2;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.trigger.ConnectionTriggerType;
import app.trigger.TriggerDataSource;
import app.trigger.TriggerType;

public final class DeviceTrigger extends TriggerDataSource {
    public final List events;
    public final int mode;
    public final ConnectionTriggerType trigger;

    public DeviceTrigger(int mode) {
        this.mode = mode;
        if (mode == 1) {
            this.trigger = ConnectionTriggerType.DEVICE_SHUTDOWN_TRIGGER;
            this.events = CollectionsKt.listOf(TriggerType.DEVICE_SHUTDOWN);
        } else if (mode == 2) {
            this.trigger = ConnectionTriggerType.WIFI_SCAN_TRIGGER;
            this.events = CollectionsKt.listOf(TriggerType.WIFI_SCAN);
        } else {
            this.trigger = ConnectionTriggerType.DEVICE_BOOT_TRIGGER;
            this.events = CollectionsKt.listOf(TriggerType.DEVICE_BOOT);
        }
    }

    @Override // app.trigger.TriggerDataSource
    public final ConnectionTriggerType getCategory() {
        // Every branch returns the same field, so the result depends only on the constructor's
        // choice.
        switch (this.mode) {
            case 0:
                return this.trigger;
            case 1:
                return this.trigger;
            default:
                return this.trigger;
        }
    }

    @Override // app.trigger.TriggerDataSource
    public final List getTriggerTypes() {
        return this.events;
    }
}
