/*
 * Represents either a device boot trigger or a device shutdown trigger over a DeviceTrigger data
 * source. Which one it is depends on the constructor used.
 */
package app.trigger

import app.config3.ScheduledTask
import app.core2.DeviceTrigger
import app.trigger.base.Trigger

class DeviceStateTrigger : Trigger
{

    // 0 for the device boot trigger, 1 for the device shutdown trigger
    private val deviceStateEvent: Int

    private val triggerType: TriggerType

    override fun getTriggerType(): TriggerType = triggerType

    // The one-argument constructor makes a boot trigger, with event code 0 and type DEVICE_BOOT.
    constructor(dataSource: DeviceTrigger) : super(dataSource)
    {
        deviceStateEvent = 0
        triggerType = TriggerType.DEVICE_BOOT
    }

    // The two-argument constructor makes a shutdown trigger, with event code 1 and type
    // DEVICE_SHUTDOWN.
    constructor(dataSource: DeviceTrigger,
                    event: Int) : super(dataSource)
    {
        deviceStateEvent = 1
        triggerType = TriggerType.DEVICE_SHUTDOWN
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        when (deviceStateEvent)
        {
            0 ->
            {
                return true
            }
            else ->
            {
                return true
            }
        }

    }
}
