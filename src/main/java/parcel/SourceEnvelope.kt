package parcel

import v4.SourceRecord

/** Safe-parcel record of ParcelCreator 0: field 1 an enrollment id, field 2 the source record. */
class SourceEnvelope(val enrollmentId: Int, val inputEvent: SourceRecord?)
