package permissions

/** Permission checks (a slot type of SdkInitializer's device-info role). */
class PermissionChecker
