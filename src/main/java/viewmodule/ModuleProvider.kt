package viewmodule

import module.Module

object ModuleProvider {
    @JvmStatic
    fun provide() = Module()
}
