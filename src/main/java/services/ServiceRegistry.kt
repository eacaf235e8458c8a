package services

/** Handlers of broadcast actions; AppBroadcastReceiver (kind 2) dispatches each broadcast to them. */
class ServiceRegistry {
    val handlers = HashMap<String, (IntentParser.ParsedIntent) -> Unit>()

    companion object {
        @JvmStatic
        fun dispatch(registry: ServiceRegistry, parsed: IntentParser.ParsedIntent) {
            val handler = synchronized(registry.handlers) { registry.handlers[parsed.action] } ?: return
            handler(parsed)
        }
    }
}
