package app.codec

import android.media.MediaCodecInfo

/** The device's media codec list, as a player's codec selection reads it. */
interface CodecListProvider {
    fun getCodecCount(): Int

    fun getCodecInfo(codecIndex: Int): MediaCodecInfo

    fun isSecureAvcPlayback(name: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean

    fun isCodecFormatSupported(mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
}
