/*
 * Holds one untyped target whose role is set by kind, and each method casts target to the type it
 * needs. A caller must therefore only call the methods that match the constructor it used, since a
 * mismatch throws ClassCastException. When target is a list, parse builds a JSON tree from a
 * JsonObjectReader: containers and names are pushed, addValue stores a scalar into the object or
 * array on top, and closeContainer pops a finished child into its parent. Other targets back
 * now(), jobResult, onDismiss or the monster click on one of two activities.
 */
package app.config3

import io.sentry.JsonTreeToken
import io.sentry.JsonArrayToken
import io.sentry.JsonObjectToken
import io.sentry.JsonNameToken
import io.sentry.JsonValueToken
import io.sentry.JsonObjectReader
import io.sentry.WallClockDateProvider
import io.sentry.TimePoint
import io.sentry.DateProvider
import io.sentry.transport.DefaultDateProvider
import io.sentry.JsonPrimitiveValue
import io.sentry.NextJsonValue

import app.analytics.AnalyticsTracker
import androidx.fragment.app.JsonNumberValue
import datausage.DataUsageLimitsRepository
import app.alert.DialogHelper
import dialog.DialogOwner
import functions.IndexedFunction
import app.receivers.ClickHandler
import job.JobResult
import jobcontext.ContextKey
import listener.UiCallback
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import app.store.ConfigStore
import task.Task as ClientTask
import java.util.concurrent.ConcurrentHashMap

class JsonTreeBuilder : DateProvider, UiCallback, UiListener {
    /**
     * Selects the role of target; onMonsterClick reads it, with 7 meaning the app chooser screen
     * and any other value the app performance screen.
     */
    var kind: Int

    // What this holds depends on kind: a token stack, a context map, a delegate or a screen
    val target: Any

    constructor(dataUsageLimitsRepository: DataUsageLimitsRepository) {
        this.kind = 0
        this.target = dataUsageLimitsRepository
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 2 gives the token stack parse needs, 4 and 5 a date provider for now(), and every
        // other kind a concurrent map read by jobResult.
        this.target = when (kind) {
            2 -> ArrayList<Any>()
            4 -> WallClockDateProvider(1)
            5 -> DefaultDateProvider()
            else -> ConcurrentHashMap<Any, Any>()
        }
    }

    /**
     * Lets the caller supply any target with a matching kind, such as a dialog owner for onDismiss
     * or an activity for onMonsterClick.
     */
    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Same state as the Int constructor with kind 5.
     */
    constructor() {
        this.kind = 5
        this.target = DefaultDateProvider()
    }

    override fun onDismiss() {
        (target as DialogOwner).dialog.dismiss(true)
    }

    /**
     * Delegates to the wrapped provider, so it only works when target is a DateProvider.
     */
    override fun now(): TimePoint = (target as DateProvider).now()

    fun currentToken(): JsonTreeToken? {
        val parents = target as ArrayList<*>

        // The stack top is the last list element; an empty stack yields null, which addValue
        // treats as no root yet.
        return if (parents.isEmpty()) null else parents[parents.size - 1] as JsonTreeToken?
    }

    fun jobResult(): JobResult? {
        val contextMap = target as ConcurrentHashMap<Any, Any>
        // Null when nothing is stored under JOB_RESULT or the stored value is not a JobResult.
        return contextMap[ContextKey.JOB_RESULT] as? JobResult
    }

    /**
     * Called once the reader has consumed a closing bracket, with the closed container on top.
     * Returns true only when that container is the sole entry, meaning the root is complete and
     * stays on the stack; otherwise it pops the child and attaches its value to the parent below.
     */
    fun closeContainer(): Boolean {
        if ((target as ArrayList<*>).size == 1) {
            return true
        }

        val child = currentToken()
        popToken()

        // A container inside an object sits above its name token, so the name is popped too and
        // the child is stored under it; for {"a":{}} the stack object, name a, object closes to
        // one object whose member a holds the inner value.
        if (currentToken() is JsonNameToken) {
            val parentName = currentToken() as JsonNameToken?
            popToken()
            val parent = currentToken() as JsonObjectToken?
            if (parentName != null && child != null && parent != null) {
                parent.members[parentName.name] = child.getValue()
            }
        } else if (currentToken() is JsonArrayToken) {
            val parent = currentToken() as JsonArrayToken?
            if (child != null && parent != null) {
                parent.values.add(child.getValue())
            }
        }

        return false
    }

    /**
     * Returns true only for a top-level scalar with a non-null value, which becomes the whole tree
     * as a JsonValueToken; otherwise the value goes into the container on top and parsing
     * continues.
     */
    fun addValue(pendingVal: NextJsonValue): Boolean {
        val value = pendingVal.nextValue()
        if (currentToken() == null && value != null) {
            val root = JsonValueToken(value)
            (target as ArrayList<Any>).add(root)
            return true
        }

        // The name is popped so the object is on top again for the next name or END_OBJECT; for
        // {"n":1} the stack object, name n becomes one object with n mapped to the number.
        if (currentToken() is JsonNameToken) {
            val key = currentToken() as JsonNameToken
            popToken()
            val obj = currentToken() as JsonObjectToken
            obj.members[key.name] = value
        } else if (currentToken() is JsonArrayToken) {
            val obj = currentToken() as JsonArrayToken
            obj.values.add(value)
        }

        return false
    }

    /**
     * Reads one token per call and recurses until the root completes or the document ends (tail
     * calls, which the compiler makes a loop, so a long document takes no deeper stack).
     * Starting a container or reading a name only pushes onto the stack. For {"a":[1]} the stack
     * grows to object, name a, array; closing the array stores it under a, and closing the object
     * leaves it as the sole root.
     */
    tailrec fun parse(reader: JsonObjectReader) {
        val isObjCompleted: Boolean
        // Dispatches on the name string of the peeked token.
        when (reader.peek().name) {
            "BEGIN_ARRAY" -> {
                reader.beginArray()
                val arrayObj = JsonArrayToken()
                (target as ArrayList<Any>).add(arrayObj)
                return parse(reader)
            }
            "END_ARRAY" -> {
                reader.endArray()
                isObjCompleted = closeContainer()
            }
            "BEGIN_OBJECT" -> {
                reader.beginObject()
                val mapObj = JsonObjectToken()
                (target as ArrayList<Any>).add(mapObj)
                return parse(reader)
            }
            "END_OBJECT" -> {
                reader.endObject()
                isObjCompleted = closeContainer()
            }
            "NAME" -> {
                val pendingName = JsonNameToken(reader.nextName())
                (target as ArrayList<Any>).add(pendingName)
                return parse(reader)
            }
            "STRING" -> {
                isObjCompleted = addValue(JsonPrimitiveValue(reader, 0))
            }
            "NUMBER" -> {
                isObjCompleted = addValue(JsonNumberValue(22, this, reader))
            }
            "BOOLEAN" -> {
                isObjCompleted = addValue(JsonPrimitiveValue(reader, 1))
            }
            "NULL" -> {
                reader.nextNull()
                isObjCompleted = addValue(IndexedFunction(16))
            }
            "END_DOCUMENT" -> {
                // The reader ran out before the root closed; the stack is left as it is.
                return
            }
            else -> {
                return parse(reader)
            }
        }

        // True only once the root container closed or a top-level scalar was stored, so parsing
        // stops with the finished tree at the bottom of the stack.
        if (isObjCompleted) {
            return
        }

        parse(reader)
    }

    /**
     * Popping an empty stack does nothing rather than failing.
     */
    fun popToken() {
        val parents = target as ArrayList<*>
        if (parents.isEmpty()) {
            return
        }

        parents.removeAt(parents.size - 1)
    }

    override fun onMonsterClick() {
        when (kind) {
            7 -> {
                val activity = target as AppChooserActivity
                // The helper is created on the first click and reused on later ones.
                if (activity.dialogHelper == null) {
                    activity.dialogHelper = DialogHelper(activity.dialogManager)
                }
                activity.dialogHelper!!.setButton(activity.getString(R.string.got_it), ClickHandler(this, 6))
                activity.dialogHelper!!.show(
                    0,
                    activity.getString(R.string.monster_dialog_appchooser_title),
                    activity.getString(R.string.monster_dialog_appchooser_message)
                )
                AnalyticsTracker.trackEvent(
                    "app_chooser_activity",
                    "clicked_monster",
                    "show_message_app_chooser"
                )
            }
            else -> {
                ConfigStore.getInstance()
                // Shows the performance dialog two seconds after the click, and only while this
                // flag reads false.
                if (!ConfigStore.getBoolean("pref_monster_dialog_app_performance")) {
                    val activity = target as AppPerformanceActivity
                    activity.mainHandler.postDelayed(activity.monsterDialogRunnable, 2000L)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun logProgress(current: Long, total: Long, time: Long, task: ClientTask?) {
            if (task != null) {
                val name = task.name
            }
            // Whole-number percentage: current 50 of total 200 gives 5000 / 200 = 25; a total of 0
            // throws ArithmeticException.
            val percent = current * 100 / total
        }
    }
}
