package kf

import l0.PermissionHelper

/** A permission request: who asks, the permissions, its code and the rationale dialog's texts and style. */
class PermissionRequest(
    val helper: PermissionHelper,
    val perms: Array<String?>,
    val requestCode: Int,
    val rationale: String,
    val positiveLabel: String,
    val negativeLabel: String,
    val theme: Int
)
