/*
 * Registers module definitions into a ComponentHub. When the hub's logger accepts INFO, it also
 * times the registration and logs how many definitions the registry holds; otherwise it registers
 * them without timing.
 */
package app.di2

import app.hub.ComponentHub
import app.log.LogLevel
import app.module.ModuleDefinition
import reports.InstanceRegistry

class ModuleLoader
{

    val instanceRegistry = ComponentHub(14)
    private val allowOverride = true;

    fun loadModules(vararg modules: ModuleDefinition)
    {
        val moduleList = modules.toList()
        instanceRegistry.takeIf { it.logger.isLoggable(LogLevel.INFO) }
                ?.run {
                    val start = System.nanoTime()
                    // The Pair's arguments run left to right, so registration finishes before the
                    // clock is read again. The nanoseconds are divided by 1E6 to give
                    // milliseconds: 2,500,000 ns becomes 2.5 ms.
                    val (_, time) = Pair(registerModules(moduleList, allowOverride, false),
                            (System.nanoTime() - start) / 1E6)
                    logger.emit(LogLevel.INFO,
                        "Started ${(registry as InstanceRegistry).instances.size} definitions in $time ms")
                }
                ?: instanceRegistry.registerModules(moduleList, allowOverride, false)
    }

}
