package codec

import android.media.MediaCodec

/** One queued input buffer's parameters, kept in CodecWrapper's pool between uses. */
class BufferInfo {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var size: Int = 0
    @JvmField val cryptoInfo: MediaCodec.CryptoInfo = MediaCodec.CryptoInfo()
    @JvmField var presentationTimeUs: Long = 0
    @JvmField var flags: Int = 0
}
