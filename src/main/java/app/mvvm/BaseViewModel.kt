/*
 * Holds a view model's outgoing state and action streams and a coroutine scope that lives as long
 * as the view model.
 */
package app.mvvm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseViewModel : ViewModel() {
    val viewStateLiveData = MutableLiveData<ViewState>()
    val actionLiveData = MutableLiveData<ActionState>()

    /** Work started for this view model (viewModelScope); cancelled when it is cleared. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    abstract fun initialize(context: Context)

    /**
     * postValue works from background threads such as the scope's IO workers, but posts made
     * before the main thread runs can collapse into the last one.
     */
    open fun sendAction(actionState: ActionState) {
        actionLiveData.postValue(actionState)
    }

    /**
     * Assigning value directly must happen on the main thread.
     */
    fun setViewState(viewState: ViewState) {
        viewStateLiveData.value = viewState
    }

    abstract fun onViewDestroyed()

    override fun onCleared() {
        scope.cancel()
    }

}
