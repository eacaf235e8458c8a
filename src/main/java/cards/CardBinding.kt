package cards

/** The binding of a result card whose `card` d_2 code 26 rounds: the coverage map's filter card binding. */
typealias CardBinding = app.widgets.FilterCardBinding
