/*
 * Declares lookups of SIM subscription and carrier data, mostly keyed by a subscription id: slot
 * and card indices, operator codes, display and carrier names, roaming, and default voice, SMS and
 * data roles. A few calls take no id and cover all subscriptions. Results are boxed types, so an
 * implementation can return null.
 */
package app.connection;

import java.util.List;

public interface ConnectivityInfoProvider {
    Integer getActiveSubId();

    Integer getSimSlotIndex(int subscriptionId);

    Integer getSubscriptionId(int subscriptionId);

    List getSubscriptionIds();

    String getValidMccMnc(int subscriptionId);

    String getDisplayName(int subscriptionId);

    String getMccMncJson();

    String getMccMnc(int subscriptionId);

    Integer getDataRoaming(int subscriptionId);

    String getCarrierName(int subscriptionId);

    Integer getActiveSubscriptionCount();

    Boolean isDefaultVoiceSubscription(int subscriptionId);

    Integer getCardId(int subscriptionId);

    Boolean isDefaultSubscription(int subscriptionId);

    Boolean isDefaultSmsSubscription(int subscriptionId);

    Boolean isEmbedded(int subscriptionId);

    Boolean isDefaultDataSubscription(int subscriptionId);
}
