package listener

/** A client registered with the SDK (ListenerRegistry) to receive a command's result. */
interface CommandListener
