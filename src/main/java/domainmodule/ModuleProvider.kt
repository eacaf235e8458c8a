/*
 * Builds a DI module holding one AppContainer singleton made on the module's context.
 */
package domainmodule

import component.AppContainer
import module.Module

/** The speed-test component. */
object ModuleProvider {
    @JvmStatic
    fun provide() = Module().apply {
        single { AppContainer(context) }
    }
}
