package app.codec

/** Outcome of the module version policy: local version, remote flag and the choice (0 none, 1 flag, -1 version). */
class DecoderConfig(val kind: Int) {
    @JvmField
    var version: Int = 0

    @JvmField
    var flag: Int = 0

    @JvmField
    var result: Int = 0
}
