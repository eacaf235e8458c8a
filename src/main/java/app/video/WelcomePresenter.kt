package app.video

/** The video jobs' stream-source dependencies (e1_2.d). */
open class WelcomePresenter
