package app.icmp

import app.command.CommandParts
import app.config.IcmpTestConfig
import java.util.Locale

/** Fills the ping options from the ICMP config: count, interval (s), payload size, numeric output, deadline (s). */
class PingCommandBuilder {
    val command: Any = CommandParts()

    fun applyConfig(config: IcmpTestConfig) {
        val parts = command as CommandParts
        parts.countOption = " -c ${config.echoCount}"
        parts.intervalOption = String.format(Locale.ENGLISH, " -i %.3f", config.echoInterval)
        parts.sizeOption = " -s ${config.echoSize}"
        parts.extraOption = " -n"
        parts.timeoutOption = " -w ${Math.max(1L, config.pingTimeoutMs / 1000)}"
    }
}
