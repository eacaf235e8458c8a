// Stand-in for the remote-config client's fetch types (Firebase is not served).
package storage

enum class FetchType(val value: String) { BASE("BASE"), REALTIME("REALTIME") }
