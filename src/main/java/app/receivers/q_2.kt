package app.receivers

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

/** A dialog showing a custom view; the view is set when the dialog is created, so window features can be requested first. */
class q_2(context: Context, private val contentView: View?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView?.let { setContentView(it) }
    }
}
