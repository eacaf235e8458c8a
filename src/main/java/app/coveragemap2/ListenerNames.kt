package app.coveragemap2

/** The fragment's names for the coverage map's listeners. */
typealias CoverageClickListener = ActionClickListener
typealias OperatorCheckedListener = FilterSettingsListener
typealias NetworkTypeCheckedListener = FilterCheckListener
