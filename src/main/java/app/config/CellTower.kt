package app.config

import network.NetworkGeneration

/** A serving cell as stored in JSON: generation and identities, null when unknown. */
data class CellTower(
    val generation: NetworkGeneration,
    val mcc: String?,
    val mnc: String?,
    val lac: Int?,
    val pci: Int?,
    val cid: Long?,
    val bandwidth: Int?,
    val rfcn: Int?
)
