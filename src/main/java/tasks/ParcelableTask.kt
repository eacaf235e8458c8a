package tasks

import android.os.Parcel

/** What parcel.ParcelCreator builds at index 3; it reads nothing. */
class ParcelableTask(parcel: Parcel)
