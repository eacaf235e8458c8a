package app.trigger

import app.config3.ScheduledTask
import app.trigger.base.Trigger

/**
 * APP_FOREGROUND / APP_BACKGROUND hold while the app is visible / not visible; APP_LIFECYCLE once
 * the app has come to the foreground or gone to the background.
 */
class AppLifecycleTrigger(
    private val triggerType: TriggerType,
    private val dataSource: AppLifecycleDataSource
) : Trigger(dataSource) {

    override fun getTriggerType(): TriggerType = triggerType

    override fun evaluate(task: ScheduledTask): Boolean = with(dataSource.appVisibilityRepository) {
        when (triggerType) {
            TriggerType.APP_FOREGROUND -> isInForeground
            TriggerType.APP_BACKGROUND -> !isInForeground
            else -> appHasComeToForeground || appWentToBackground
        }
    }
}
