package app.network

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import app.connection.ConnectivityInfoProvider
import app.permission.PermissionChecker
import app.device.DeviceSdk
import org.json.JSONArray
import java.util.Locale

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
internal class SubscriptionInfoProvider(
    private val deviceSdk: DeviceSdk,
    private val permissionChecker: PermissionChecker,
    private val subscriptionManager: SubscriptionManager?,
) : ConnectivityInfoProvider {
    /**
     * Read once at construction; getActiveSubId never sees a later change of the data
     * subscription.
     */
    private val defaultDataSubscriptionId: Int? =
        if (deviceSdk.supportsActiveDataSubscription()) SubscriptionManager.getActiveDataSubscriptionId() else null
    /**
     * Returns the number of active subscriptions; null without READ_PHONE_STATE or a
     * SubscriptionManager.
     */
    override fun getSignalLevel(): Int? {
            if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return null

            return this.subscriptionManager?.activeSubscriptionInfoCount
        }

    private lateinit var _mccMncJson: String
    override fun getOperatorName(subscriptionId: Int): String? {
        return getMccMnc(getSubscriptionInfo(subscriptionId))
    }

    override fun getCellId(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.subscriptionId
    }

    override fun getNetworkName(): String {
        // Computed once and cached, including an empty result from a missing permission or no
        // subscriptions, which is then returned for the life of the object.
        if (!this::_mccMncJson.isInitialized) {
            var output = ""
            if (permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                val subscriptions = this.subscriptionManager?.activeSubscriptionInfoList
                if (subscriptions != null) {
                    val mccMncList = subscriptions.mapNotNull { getMccMnc(it) }
                    // For example, subscriptions with mcc 310, mnc 260 and mcc 234, mnc 15 give
                    // ["310260","23415"].
                    if (mccMncList.isNotEmpty()) output = JSONArray(mccMncList).toString()
                }
            }
            this._mccMncJson = output
        }
        return this._mccMncJson
    }

    override fun getCellList(): List<Int> {
        val list = mutableListOf<Int>()

        // Both early exits return an empty list: a missing permission and a missing manager.
        if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return list

        val subscriptions = this.subscriptionManager?.activeSubscriptionInfoList
                ?: return emptyList()

        subscriptions.forEach { list.add(it.subscriptionId) }

        return list
    }

    override fun getLac(subscriptionId: Int): Int? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId) ?: return null

        // cardId is returned only where deviceSdk reports support; otherwise null even for an
        // existing subscription.
        return if (deviceSdk.supportsCardId()) {
            subscriptionInfo.cardId
        } else {
            null
        }
    }

    override fun isRegistered(subscriptionId: Int): Boolean? {
        // With default ids unsupported the value is -1, so only a subscriptionId of -1 compares
        // equal.
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun getPsc(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.dataRoaming
    }

    override fun getRat(subscriptionId: Int): String? {
        return getSubscriptionInfo(subscriptionId)?.carrierName?.toString()
    }

    override fun getMcc(subscriptionId: Int): String? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId)

        return subscriptionInfo
            ?.let { getMccMnc(it) }
            ?.takeIf { it != "null" }
    }

    override fun getMnc(subscriptionId: Int): String? {
        return getSubscriptionInfo(subscriptionId)?.displayName?.toString()
    }

    override fun getBandwidth(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.simSlotIndex
    }

    override fun isRoaming(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultSmsSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun isDataEnabled(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultVoiceSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun getActiveSubId(): Int? {
        return this.defaultDataSubscriptionId
    }

    override fun isPrimary(subscriptionId: Int): Boolean? {
        return getSubscriptionInfo(subscriptionId)?.let {
            if (deviceSdk.supportsEmbeddedSim())
                it.isEmbedded
            else
                null
        }
    }

    override fun isVisible(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultDataSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    @SuppressLint("MissingPermission")
    private fun getSubscriptionInfo(slot: Int): SubscriptionInfo? {
        // Every per-subscription getter goes through here, so all of them return null without
        // READ_PHONE_STATE.
        if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return null

        // The Int.MAX_VALUE check applies only when cardId is supported and slot equals the
        // default data subscription id.
        if (deviceSdk.supportsCardId()
            && slot == if (deviceSdk.hasDefaultSubscriptionIds())
                SubscriptionManager.getDefaultDataSubscriptionId()
            else
                -1
        ) {
            // Skip the lookup when the default data subscription id is reported as Int.MAX_VALUE.
            val defaultDataSubId = if (deviceSdk.hasDefaultSubscriptionIds())
                SubscriptionManager.getDefaultDataSubscriptionId()
            else
                -1

            val shouldDiscard = deviceSdk.hasDefaultSubscriptionIds()
                && defaultDataSubId == Int.MAX_VALUE

            if (shouldDiscard) return null
        }
        return try {
            this.subscriptionManager?.getActiveSubscriptionInfo(slot)
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    companion object {
        @JvmStatic
        fun getMccMnc(info: SubscriptionInfo?): String? {
            return if (info == null)
                null
            else
                // The network code as text keeps its leading zeros ("05", "004"); before API 29 only
                // its number is known, so it gets two digits at least.
                "${info.mcc}${if (Build.VERSION.SDK_INT >= 29) info.mncString else String.format(Locale.ENGLISH, "%02d", info.mnc)}"
        }
    }
}
