package app.common

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

/** Binding of the coverage map's legend. */
class LegendBinding(val root: RelativeLayout, val legend: View, val textViewBad: TextView)
