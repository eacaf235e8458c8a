/*
 * Handles touches on the app chooser's tiles and keeps each gesture's state on the activity: start
 * point, drag flag, source slot and floating tile. ACTION_DOWN has to fill the floating tile
 * first, because the move and up branches return false while it holds no app. put and empty keep
 * selectedApps and the slot views in step, and endDrag resets the state after each up or cancel.
 */
package touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.result.AppChoiceLoader
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import screens.TileState
import tiles.AppTile

/**
 * Touches on the app chooser's tiles (kind 2). A tap on a grid app puts it into the first empty
 * slot and a tap on a slot empties it. A drag carries the app in the floating tile: dropped on a
 * slot it takes that slot (the slot's app goes to the slot the drag came from, if any); a slot's
 * app dropped elsewhere leaves the slots.
 */
class TouchHandler(val activity: AppChooserActivity, val kind: Int) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val chooser = activity
        val tile = view.tag as? AppTile ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val app = tile.app ?: return false
                // Touches on the floating tile itself start nothing.
                if (tile === chooser.tempView) return false
                chooser.downX = event.rawX
                chooser.downY = event.rawY
                chooser.downTime = event.eventTime
                chooser.dragging = false
                // This is -1 when the touch began on a grid tile rather than a slot.
                chooser.draggedIndex = chooser.slots.indexOf(tile)
                // The floating tile is filled here but stays hidden until the finger passes the
                // slop.
                chooser.tempView.bind(app, TileState.CHOSEN)
                // Keeps the scroll view from taking over the gesture of a tile.
                view.parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (chooser.tempView.app == null) return false
                val slop = ViewConfiguration.get(chooser).scaledTouchSlop
                // A drag starts once the finger is more than the slop from the down point. With a
                // slop of 16 px, a move of 12 by 12 (about 17) starts it, but 10 by 10 (about 14)
                // does not.
                if (!chooser.dragging && Math.hypot((event.rawX - chooser.downX).toDouble(), (event.rawY - chooser.downY).toDouble()) > slop) {
                    chooser.dragging = true
                    chooser.tempView.view.visibility = View.VISIBLE
                }
                if (chooser.dragging) {
                    moveFloatingTile(event.rawX, event.rawY)
                    chooser.targetIndex = slotAt(event.rawX, event.rawY)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                val app = chooser.tempView.app ?: return false
                chooser.upX = event.rawX
                chooser.upY = event.rawY
                chooser.upTime = event.eventTime
                // A tap on a slot empties it. A tap on a grid app not yet chosen fills the first
                // empty slot, or does nothing when all slots are full.
                if (chooser.dragging) {
                    drop(app, slotAt(chooser.upX, chooser.upY))
                } else if (chooser.draggedIndex >= 0) {
                    empty(chooser.draggedIndex)
                } else if (chooser.selectedApps.indexOf(app) < 0) {
                    val free = chooser.selectedApps.indexOf(null)
                    if (free >= 0) put(app, free)
                }
                endDrag()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                endDrag()
                return true
            }
        }
        return false
    }

    private fun drop(app: AppChoiceLoader, target: Int) {
        val chooser = activity
        val from = chooser.draggedIndex
        // A drop outside every slot: a slot's app leaves the slots, and a grid app changes
        // nothing.
        if (target < 0) {
            if (from >= 0) empty(from)
            return
        }
        if (target == from) return
        val previous = chooser.selectedApps[target]
        val current = chooser.selectedApps.indexOf(app)
        // Clearing the app's old slot first keeps it from sitting in two slots.
        if (current >= 0) empty(current)
        put(app, target)
        // The displaced app goes to the source slot only when the drag began on a slot. For
        // example, slots [A, B, empty] with A dragged from 0 onto 1 give [B, A, empty]. A grid app
        // dropped on a filled slot simply replaces it.
        if (previous != null && previous !== app && from >= 0) put(previous, from)
    }

    private fun put(app: AppChoiceLoader, slot: Int) {
        activity.selectedApps[slot] = app
        activity.slots[slot].bind(app, TileState.CHOSEN)
    }

    private fun empty(slot: Int) {
        activity.selectedApps[slot] = null
        activity.slots[slot].bind(null, TileState.EMPTY)
    }

    private fun slotAt(x: Float, y: Float): Int =
        activity.slots.indexOfFirst { AppChooserActivity.isPointInView(it.view, x, y) }

    /** Centres the floating tile under the finger. */
    private fun moveFloatingTile(x: Float, y: Float) {
        val floating = activity.tempView.view
        val parent = floating.parent as? View ?: return
        val origin = IntArray(2)
        parent.getLocationOnScreen(origin)
        // The translation is relative to the parent's screen position, less half the tile, so the
        // tile's centre sits under the finger.
        floating.translationX = x - origin[0] - floating.width / 2f
        floating.translationY = y - origin[1] - floating.height / 2f
    }

    private fun endDrag() {
        val chooser = activity
        chooser.dragging = false
        chooser.draggedIndex = -1
        chooser.targetIndex = -1
        chooser.tempView.view.visibility = View.GONE
        // With no app in the floating tile, later move and up events of this gesture return false.
        chooser.tempView.app = null
        chooser.handler.post(chooser.updateRunnable)
    }
}
