package androidx.activity

import android.app.Dialog
import android.content.Context

/** A dialog; TargetRunnable code 2 is its Back fallback, the dialog's own Back handling (cancel if cancelable). */
open class BackFallbackDialog(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun onBackFallback(dialog: BackFallbackDialog) = dialog.onBackPressed()
    }
}
