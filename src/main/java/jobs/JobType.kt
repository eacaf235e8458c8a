package jobs

/** The measurement jobs a custom task can be built for, by job name. */
enum class JobType {
    ICMP, SERVER_RESPONSE, UPLOAD, DOWNLOAD, UDP, VIDEO, ASSISTANT;

    companion object {
        /** The type of this exact name, or null. */
        @JvmStatic
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
