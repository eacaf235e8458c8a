package components

/** The container that SdkInitializer's guarded role delegates to. */
interface ComponentRegistry : DependencyResolver
