package locator

import android.content.Context
import app.core2.ScreenDataSource
import app.trigger.ScreenState
import app.trigger.ScreenTrigger
import app.trigger.TriggerType
import app.trigger.base.Trigger
import triggers.TriggerFactory

/** Makes the SDK's triggers by type; each data source is made once. Types it cannot make give null. */
class SdkTriggerFactory(private val context: Context) : TriggerFactory {
    private val screen by lazy { ScreenDataSource(context) }

    fun create(type: TriggerType): Trigger? = when (type) {
        TriggerType.SCREEN_ON -> ScreenTrigger(ScreenState.SCREEN_ON, screen)
        TriggerType.SCREEN_OFF -> ScreenTrigger(ScreenState.SCREEN_OFF, screen)
        else -> null
    }

    override fun create(names: List<String>): List<Trigger> =
        names.mapNotNull { name -> TriggerType.values().firstOrNull { it.name == name }?.let { create(it) } }
}
