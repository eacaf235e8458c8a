package app.receivers

import android.view.View

/** The alert dialog builder's parameters: o is the dialog's custom view. */
class k_2 {
    var o: View? = null
}
