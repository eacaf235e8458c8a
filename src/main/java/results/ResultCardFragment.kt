package results

/** The fragment whose filter card TargetRunnable code 26 rounds into a pill (posted from onViewCreated). */
typealias ResultCardFragment = app.coveragemap2.CoverageMapFragment
