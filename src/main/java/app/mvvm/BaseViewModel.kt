package app.mvvm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    val viewStateLiveData = MutableLiveData<ViewState>()
    val actionLiveData = MutableLiveData<ActionState>()

    abstract fun initialize(context: Context)

    /**
     * Callable from any thread. Actions posted before dispatch may collapse into the last one.
     */
    fun sendAction(actionState: ActionState) {
        actionLiveData.postValue(actionState)
    }

    /**
     * Main thread only. Observers get the value immediately.
     */
    fun setViewState(viewState: ViewState) {
        viewStateLiveData.value = viewState
    }

    abstract fun onViewDestroyed()

}
