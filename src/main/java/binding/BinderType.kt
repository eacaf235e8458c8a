package binding

/** The kind of client bound to the SDK's task service (Bundle key "BINDER_TYPE"). */
enum class BinderType { GET_TASKS, JOB_RESULT }
