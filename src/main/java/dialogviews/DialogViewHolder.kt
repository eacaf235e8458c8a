package dialogviews

import android.view.LayoutInflater
import android.view.View
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R

/** The body view of a dialog, by index: 5 is the data-usage warning (with cbDontShowAgain); others have none. */
class DialogViewHolder(val index: Int) {
    val view: View? = when (index) {
        5 -> LayoutInflater.from(Application.instance.applicationContext).inflate(R.layout.dialog_data_usage, null)
        else -> null
    }
}
