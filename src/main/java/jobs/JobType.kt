package jobs

/** The measurement jobs a custom task can be built for: the job names that JobFactory makes. */
enum class JobType {
    THROUGHPUT_ICMP, THROUGHPUT_SERVER_RESPONSE, THROUGHPUT_UPLOAD, THROUGHPUT_UDP, VIDEO, CONNECTIVITY_ASSISTANT;

    companion object {
        /** The type of this exact name, or null. */
        @JvmStatic
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
