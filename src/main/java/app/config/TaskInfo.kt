/*
 * Parcelable record of one task's id, type, name, execution time and run count, written field by
 * field here and rebuilt by TaskInfoCreator.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable

data class TaskInfo(
    val id: Long,
    val type: String,
    val name: String,
    val executionTime: Long,
    val runCount: Int
) : Parcelable {
    fun copyWithType(newType: String): TaskInfo = copy(type = newType)

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in TaskInfoCreator, or fields come back shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeString(type)
            writeString(name)
            writeLong(executionTime)
            writeInt(runCount)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TaskInfoCreator()
    }
}
