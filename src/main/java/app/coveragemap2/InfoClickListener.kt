package app.coveragemap2

import android.view.View
import android.widget.Toast
import meteor.test.and.grade.internet.connection.speed.R

/** The filter dialog's info icon: what the filter does. */
class InfoClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        Toast.makeText(view.context, R.string.coverage_filter_info, Toast.LENGTH_LONG).show()
    }
}
