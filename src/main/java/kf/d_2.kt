package kf

import l0.k_2

/** A permission request: who asks, the permissions, its code and the rationale dialog's texts and style. */
class d_2(
    val helper: k_2,
    val perms: Array<String?>,
    val requestCode: Int,
    val rationale: String,
    val positiveLabel: String,
    val negativeLabel: String,
    val theme: Int
)
