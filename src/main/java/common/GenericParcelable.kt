package common

import android.os.Parcel

/** What parcel.ParcelCreator builds for an index it does not know; it reads nothing. */
class GenericParcelable(parcel: Parcel)
