package app.di

import android.content.ComponentCallbacks
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.coveragedata.CoverageRepository
import app.coveragemap2.DependencyProvider
import app.coveragemap2.FragmentProvider
import app.maps.GoogleMapManager
import app.permission.LocationPermissionChecker
import registry.ModuleRegistry
import registry.Scope
import remoteconfig.RemoteConfigRepository

/** The app's DI container's root scope, where components look their dependencies up. */
fun ComponentCallbacks.componentScope(): Scope = ModuleRegistry.instance.rootScope

/** Kinds of DependencyProvider, by the type it resolves. */
val dependencyKinds = listOf(
    LocationPermissionChecker::class, RemoteConfigRepository::class, CoverageRepository::class, GoogleMapManager::class
)

/** A dependency resolved from the container on first use (DependencyProvider is this lambda). */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> {
    val kind = dependencyKinds.indexOf(T::class)
    val owner = this
    return lazy {
        (if (kind >= 0) DependencyProvider(owner, kind).invoke()
        else owner.componentScope().resolve(null, T::class, null)) as T
    }
}

/**
 * The fragment's view model, kept in its store (FragmentProvider is the owner lambda) and built by
 * the container.
 */
inline fun <reified VM : ViewModel> Fragment.viewModel(): Lazy<VM> {
    val fragment = this
    val owner = FragmentProvider(fragment, 0)
    return ViewModelLazy(VM::class, { (owner.invoke() as ViewModelStoreOwner).viewModelStore }, {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                fragment.componentScope().resolve(null, modelClass.kotlin, null) as T
        }
    })
}
