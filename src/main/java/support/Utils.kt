package support

import module.Module

object Utils {
    /** Adds each module and, after it, the modules it includes, depth first. */
    @JvmStatic
    fun flattenModules(modules: List<Module>, into: MutableSet<Module>) {
        for (module in modules) {
            if (into.add(module)) flattenModules(module.includedModules, into)
        }
    }

    /** GET and HEAD carry no request body. */
    @JvmStatic
    fun permitsRequestBody(method: String): Boolean = !(method == "GET" || method == "HEAD")
}
