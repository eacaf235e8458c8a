package device

/** The app's identity (a slot type of SdkInitializer's device-info role). */
class AppIdentity
