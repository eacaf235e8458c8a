package app.mvvm

/** A state the view model shows on the screen (BaseViewModel.setViewState). */
interface ViewState
