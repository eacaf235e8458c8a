package app.permission

/** Runtime-permission checks (isGranted is LocationPermissionChecker.hasPermissions). */
typealias PermissionChecker = LocationPermissionChecker
