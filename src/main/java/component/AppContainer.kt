package component

/** The speed-test component: the installed apps and the choices for the app-performance test. */
class AppContainer
