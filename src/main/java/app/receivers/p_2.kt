package app.receivers

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Alert-dialog builder: r holds the parameters, d() creates the dialog. */
class p_2(val context: Context) {
    val r = k_2()

    fun d(): q_2 = AlertDialog.Builder(context).setView(r.o).create()
}
