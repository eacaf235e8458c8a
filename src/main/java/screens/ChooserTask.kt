package screens

import app.result.AppChoiceLoader
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import tiles.AppTile

/** Work of the app chooser posted to its views: 0 shows which grid apps are in a slot, 1 fills the grid. */
class ChooserTask(val activity: AppChooserActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val grid = activity.gridLayout ?: return
                for (index in 0 until grid.childCount) {
                    val tile = grid.getChildAt(index).tag as? AppTile ?: continue
                    val app = tile.app ?: continue
                    tile.bind(app, if (activity.selectedApps.contains(app)) TileState.CHOSEN else TileState.AVAILABLE)
                }
            }
            1 -> {
                for (app in activity.apps) {
                    AppChooserActivity.addAppView(activity, app as AppChoiceLoader)
                }
                ChooserTask(activity, 0).run()
                activity.onLayoutReady()
            }
        }
    }
}
