/*
 * Answers questions about the device's SIM subscriptions through SubscriptionManager. Most per-id
 * queries fetch a SubscriptionInfo through getSubscriptionInfo, which yields null without
 * READ_PHONE_STATE, without a manager, for a discarded default-data id, or when the platform class
 * is missing; each caller passes that null on. The default-subscription checks skip that lookup
 * and compare the id with SubscriptionManager's static defaults. DeviceSdk gates each newer
 * platform field. The active data id and the MCC/MNC JSON are computed once and then reused.
 */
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
     * Read once at construction, and null when DeviceSdk reports no active-data-subscription
     * support; getActiveSubId returns this fixed value.
     */
    private val defaultDataSubscriptionId: Int? =
        if (deviceSdk.supportsActiveDataSubscription()) SubscriptionManager.getActiveDataSubscriptionId() else null
    override fun getActiveSubscriptionCount(): Int? {
            // Null stands for no permission or no manager, which differs from a count of zero.
            if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return null

            return this.subscriptionManager?.activeSubscriptionInfoCount
        }

    /**
     * Cache for getMccMncJson; once set, even to the empty string, later calls return it
     * unchanged.
     */
    private lateinit var _mccMncJson: String
    override fun getMccMnc(subscriptionId: Int): String? {
        return getMccMnc(getSubscriptionInfo(subscriptionId))
    }

    override fun getSubscriptionId(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.subscriptionId
    }

    override fun getMccMncJson(): String {
        if (!this::_mccMncJson.isInitialized) {
            var output = ""
            if (permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                val subscriptions = this.subscriptionManager?.activeSubscriptionInfoList
                if (subscriptions != null) {
                    val mccMncList = subscriptions.mapNotNull { getMccMnc(it) }
                    // Example: MCC 310 and network code "260" on one SIM give ["310260"]; an empty
                    // list leaves the output empty.
                    if (mccMncList.isNotEmpty()) output = JSONArray(mccMncList).toString()
                }
            }
            this._mccMncJson = output
        }
        return this._mccMncJson
    }

    override fun getSubscriptionIds(): List<Int> {
        val list = mutableListOf<Int>()

        // Without the permission the result is empty; a null manager or a null subscription list
        // also gives an empty list.
        if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return list

        val subscriptions = this.subscriptionManager?.activeSubscriptionInfoList
                ?: return emptyList()

        subscriptions.forEach { list.add(it.subscriptionId) }

        return list
    }

    override fun getCardId(subscriptionId: Int): Int? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId) ?: return null

        return if (deviceSdk.supportsCardId()) {
            subscriptionInfo.cardId
        } else {
            null
        }
    }

    override fun isDefaultSubscription(subscriptionId: Int): Boolean? {
        // With no default ids, the fallback of -1 makes the answer false for every real id, though
        // an argument of -1 returns true; the result is never null. The SMS, voice and data checks
        // below follow the same rule.
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun getDataRoaming(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.dataRoaming
    }

    override fun getCarrierName(subscriptionId: Int): String? {
        return getSubscriptionInfo(subscriptionId)?.carrierName?.toString()
    }

    override fun getValidMccMnc(subscriptionId: Int): String? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId)

        // Drops a result spelled exactly "null", so callers get a real null instead.
        return subscriptionInfo
            ?.let { getMccMnc(it) }
            ?.takeIf { it != "null" }
    }

    override fun getDisplayName(subscriptionId: Int): String? {
        return getSubscriptionInfo(subscriptionId)?.displayName?.toString()
    }

    override fun getSimSlotIndex(subscriptionId: Int): Int? {
        return getSubscriptionInfo(subscriptionId)?.simSlotIndex
    }

    override fun isDefaultSmsSubscription(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultSmsSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun isDefaultVoiceSubscription(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultVoiceSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    override fun getActiveSubId(): Int? {
        return this.defaultDataSubscriptionId
    }

    override fun isEmbedded(subscriptionId: Int): Boolean? {
        return getSubscriptionInfo(subscriptionId)?.let {
            // Null both when the info is missing and when DeviceSdk reports no embedded-SIM
            // support.
            if (deviceSdk.supportsEmbeddedSim())
                it.isEmbedded
            else
                null
        }
    }

    override fun isDefaultDataSubscription(subscriptionId: Int): Boolean? {
        val defaultSubId = if (deviceSdk.hasDefaultSubscriptionIds())
            SubscriptionManager.getDefaultDataSubscriptionId()
        else
            -1

        return defaultSubId == subscriptionId
    }

    @SuppressLint("MissingPermission")
    private fun getSubscriptionInfo(subscriptionId: Int): SubscriptionInfo? {
        if (!permissionChecker.hasPermissions(Manifest.permission.READ_PHONE_STATE)) return null

        // The Int.MAX_VALUE check applies only when cardId is supported and subscriptionId equals the
        // default data subscription id.
        if (deviceSdk.supportsCardId()
            && subscriptionId == if (deviceSdk.hasDefaultSubscriptionIds())
                SubscriptionManager.getDefaultDataSubscriptionId()
            else
                -1
        ) {
            // Skip the lookup when the default data subscription id is reported as Int.MAX_VALUE.
            val defaultDataSubId = if (deviceSdk.hasDefaultSubscriptionIds())
                SubscriptionManager.getDefaultDataSubscriptionId()
            else
                -1

            // Because the outer check already matched the id, a discard means the caller asked for
            // Int.MAX_VALUE while that is also the default data id; the lookup is then skipped.
            val shouldDiscard = deviceSdk.hasDefaultSubscriptionIds()
                && defaultDataSubId == Int.MAX_VALUE

            if (shouldDiscard) return null
        }
        // Only NoClassDefFoundError is turned into null; other errors and exceptions from the
        // lookup reach the caller.
        return try {
            this.subscriptionManager?.getActiveSubscriptionInfo(subscriptionId)
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    companion object {
        @JvmStatic
        fun getMccMnc(info: SubscriptionInfo?): String? {
            // Null info gives null. Example before API 29: MCC 310 and network code 5 give
            // "31005".
            return if (info == null)
                null
            else
                // The network code as text keeps its leading zeros ("05", "004"); before API 29 only
                // its number is known, so it gets two digits at least.
                "${info.mcc}${if (Build.VERSION.SDK_INT >= 29) info.mncString else String.format(Locale.ENGLISH, "%02d", info.mnc)}"
        }
    }
}
