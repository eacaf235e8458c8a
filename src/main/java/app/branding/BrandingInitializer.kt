package app.branding

import android.app.Activity
import meteor.test.and.grade.internet.connection.speed.R

/** Installs the partner branding: a theme overlay applied before the layout is inflated. */
class BrandingInitializer(activity: Activity) {
    val impl = Impl(activity)

    class Impl(private val activity: Activity) {
        fun install() {
            activity.theme.applyStyle(R.style.BrandingOverlay, true)
        }
    }
}
