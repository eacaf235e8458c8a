package androidx.activity

import android.app.Dialog
import android.content.Context

/** A dialog; d_2 code 2 is its Back fallback, the dialog's own Back handling (cancel if cancelable). */
open class q_2(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun b(dialog: q_2) = dialog.onBackPressed()
    }
}
