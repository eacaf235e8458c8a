package app.platform

/** The video platform of a video test item, found by its name in the item's routine. */
enum class Platform {
    YOUTUBE, FACEBOOK, NETFLIX, CLOUDFRONT, CLOUDFLARE, GOOGLECLOUD, AKAMAI, TWITCH, UNKNOWN;

    /** The upper-case name looked for in the routine. */
    fun getPlatformName(): String = name
}
