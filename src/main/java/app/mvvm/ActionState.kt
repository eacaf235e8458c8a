package app.mvvm

/** A one-off action the view model asks the screen to carry out (BaseViewModel.sendAction). */
interface ActionState
