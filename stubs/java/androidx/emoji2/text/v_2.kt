// Stand-in for the remote-config client's settings and their builder (Firebase is not served).
package androidx.emoji2.text

/** Remote-config settings: [a] the fetch timeout in seconds, [b] the minimum fetch interval in seconds. */
class v_2() {
    @JvmField var a: Long = 60L
    @JvmField var b: Long = 43200L

    constructor(builder: v_2) : this() {
        a = builder.a
        b = builder.b
    }
}
