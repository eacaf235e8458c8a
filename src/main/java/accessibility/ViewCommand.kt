package accessibility

import android.view.View

/** An accessibility action on a view; true when it was carried out. */
interface ViewCommand {
    fun perform(view: View): Boolean
}
