package naming

/** Names the component whose custom keys SdkInitializer dispatches. */
interface ComponentNameProvider
