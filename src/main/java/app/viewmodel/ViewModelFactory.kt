package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import registry.Scope
import kotlin.reflect.KClass

/** Builds a view model by resolving [vmClass] in the DI [scope]. */
class ViewModelFactory(
    private val vmClass: KClass<*>,
    private val scope: Scope,
    private val qualifier: String?,
    private val parameters: Any?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = scope.resolve(qualifier, vmClass, parameters) as T
}
