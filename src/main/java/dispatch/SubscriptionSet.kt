package dispatch

import naming.ComponentNameProvider

/** The subscriptions of SdkInitializer's custom-key role. */
class SubscriptionSet(val provider: ComponentNameProvider?)
