package dispatch

/** A queue slot of SdkInitializer's custom-key role. */
class EventQueue(val capacity: Int)
