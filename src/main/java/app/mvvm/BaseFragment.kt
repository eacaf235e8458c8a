/*
 * Base screen that inflates the layout its subclass names, then routes the view model's state and
 * action streams to the subclass callbacks. The observers are bound to viewLifecycleOwner, so they
 * stop when the view goes away, and the view model is told before the fragment's own teardown.
 */
package app.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment<VM : BaseViewModel, VS : ViewState, VA : ActionState> : Fragment() {

    abstract fun getViewModel(): VM

    abstract fun getLayoutId(): Int

    abstract fun onViewState(viewState: VS)

    abstract fun onActionState(actionState: VA)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observers are registered before initialize, so states sent during initialization
        // reach the callbacks; the casts rely on the view model emitting only VS and VA types.
        getViewModel().viewStateLiveData.observe(viewLifecycleOwner, {
            @Suppress("UNCHECKED_CAST") onViewState(it as VS)
        })
        getViewModel().actionLiveData.observe(viewLifecycleOwner, {
            @Suppress("UNCHECKED_CAST") onActionState(it as VA)
        })
        getViewModel().initialize(requireContext())
    }

    override fun onDestroyView() {
        getViewModel().onViewDestroyed()
        super.onDestroyView()
    }
}
