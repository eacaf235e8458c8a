package app.network.state

/**
 * The coverage map's filter: one operator (networkId 0 = all operators) and the network types
 * shown, with the labels the filter card shows. show3g/show4g/show5g/operatorNetworkId are the
 * same settings under the names the filter dialog's listeners use.
 */
class FilterSettings(
    var networkId: Int = 0,
    var has2G3G: Boolean = true,
    var has4G: Boolean = true,
    var has5G: Boolean = false,
    var operatorLabel: CharSequence = "",
    var networkTypeLabel: CharSequence = ""
) {
    var show3g: Boolean
        get() = has2G3G
        set(value) { has2G3G = value }
    var show4g: Boolean
        get() = has4G
        set(value) { has4G = value }
    var show5g: Boolean
        get() = has5G
        set(value) { has5G = value }
    var operatorNetworkId: Int
        get() = networkId
        set(value) { networkId = value }

    override fun toString() = "FilterSettings(networkId=$networkId, 2G3G=$has2G3G, 4G=$has4G, 5G=$has5G)"
}
