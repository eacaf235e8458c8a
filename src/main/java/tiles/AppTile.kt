package tiles

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.result.AppChoiceLoader
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import screens.TileState
import touch.TouchHandler

/**
 * One tile of the app chooser: an app's icon and name. Grid tiles are made here, slot and floating
 * tiles use the layout's view of the given id. The view's tag is the tile.
 */
class AppTile {
    @JvmField
    val view: View

    @JvmField
    var app: AppChoiceLoader? = null

    @JvmField
    var state: TileState

    /** A tile of the app grid, rather than a slot or the floating tile. */
    val inGrid: Boolean

    /** A tile of the app grid. */
    constructor(activity: AppChooserActivity, app: AppChoiceLoader) {
        view = LayoutInflater.from(activity).inflate(R.layout.app_tile, activity.gridLayout, false)
        state = TileState.AVAILABLE
        inGrid = true
        bind(app, TileState.AVAILABLE)
        view.setOnTouchListener(TouchHandler(activity, 2))
    }

    /** The slot [viewId] holding [app]. */
    constructor(activity: AppChooserActivity, app: AppChoiceLoader, viewId: Int) {
        view = activity.findViewById(viewId)
        state = TileState.CHOSEN
        inGrid = false
        bind(app, TileState.CHOSEN)
        view.setOnTouchListener(TouchHandler(activity, 2))
    }

    /** The empty slot or floating tile [viewId]. */
    constructor(activity: AppChooserActivity, viewId: Int) {
        view = activity.findViewById(viewId)
        state = TileState.EMPTY
        inGrid = false
        bind(null, TileState.EMPTY)
        view.setOnTouchListener(TouchHandler(activity, 2))
    }

    /** Shows [app] (null: an empty slot); a chosen app in the grid is dimmed. */
    fun bind(app: AppChoiceLoader?, state: TileState) {
        this.app = app
        this.state = state
        view.tag = this
        val icon = view.findViewById<ImageView>(R.id.tileIcon)
        val packageManager = view.context.packageManager
        icon.setImageDrawable(app?.let { runCatching { packageManager.getApplicationIcon(it.key.id) }.getOrNull() })
        view.findViewById<TextView>(R.id.tileName).text = app?.key?.name ?: ""
        view.alpha = if (inGrid && state == TileState.CHOSEN) 0.4f else 1f
    }
}
