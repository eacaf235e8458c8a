/*
 * Rebuilds a TaskInfo from a Parcel, reading fields in the same order that writeToParcel wrote
 * them.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable

class TaskInfoCreator : Parcelable.Creator<TaskInfo> {
    /**
     * A null type or name read back becomes an empty string, so the non-null fields always get a
     * value.
     */
    override fun createFromParcel(parcel: Parcel): TaskInfo = TaskInfo(
        id = parcel.readLong(),
        type = parcel.readString() ?: "",
        name = parcel.readString() ?: "",
        executionTime = parcel.readLong(),
        runCount = parcel.readInt()
    )

    override fun newArray(size: Int): Array<TaskInfo?> = arrayOfNulls(size)
}
