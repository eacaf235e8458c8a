package parcel

import records.SubRecord
import v4.TriggerRecord

/** Safe-parcel record of ParcelCreator 1: field 1 an enrollment id, fields 2 and 3 its two records. */
class CompoundRecord(val enrollmentId: Int, val webTrigger: SubRecord?, val webSource: TriggerRecord?)
