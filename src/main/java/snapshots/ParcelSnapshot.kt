package snapshots

import android.os.Parcel

/** What parcel.ParcelCreator builds at index 2; it reads nothing. */
class ParcelSnapshot(parcel: Parcel)
