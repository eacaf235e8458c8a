package connection

import android.os.Parcel
import android.os.Parcelable

/**
 * The active connection: its type, the TelephonyManager network type, the carrier name and the
 * Wi-Fi SSID. The fields are written in the order ParcelCreator (index 10) reads them.
 */
data class ConnectionInfo(
    val subscriptionId: Int,
    val type: ConnectionType,
    val networkType: Int,
    val carrierName: String,
    val ssid: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(subscriptionId)
        parcel.writeString(type.name)
        parcel.writeInt(networkType)
        parcel.writeString(carrierName)
        parcel.writeString(ssid)
    }
}
