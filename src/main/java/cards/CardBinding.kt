package cards

/** The binding of a result card whose `card` TargetRunnable code 26 rounds: the coverage map's filter card binding. */
typealias CardBinding = app.widgets.FilterCardBinding
