/*
 * Base for trigger data sources. start and refresh both run checkTriggers, which hands this source
 * and its category to the attached checker.
 */
package app.trigger

import app.config3.TriggerChecker

abstract class TriggerDataSource {

    open var listener: TriggerChecker? = null

    open fun start() {
        checkTriggers()
    }

    open fun refresh() {
        checkTriggers()
    }

    fun checkTriggers() {
        listener.toString()
        val checker = listener ?: return
        val triggerTypeList = getTriggerTypes()
        toString()
        triggerTypeList.toString()
        // Under the checker's lock, the three calls run as one step, with updateTasks before both
        // checks. With no listener, checkTriggers returns early without touching any checker.
        synchronized(checker.lock) {
            "Checking triggers against ${this@TriggerDataSource::class.java.simpleName}".also {}
            checker.updateTasks()
            checker.checkDataSource(this)
            checker.checkCategory(getCategory())
        }
    }

    abstract fun getCategory(): ConnectionTriggerType
    abstract fun getTriggerTypes(): List<TriggerType>

}
