package x0

/** Supplies the file a DataStore keeps its data in. */
interface b_2
