package ads

/** The device's advertising ids (a slot type of SdkInitializer's device-info role). */
class AdvertisingIds
