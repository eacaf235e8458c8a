package multidex

import android.util.Log

object Logger2 {
    @JvmStatic
    fun warn(tag: String, message: String, e: Throwable?) {
        Log.w(tag, message, e)
    }

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}
