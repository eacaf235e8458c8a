/*
 * Collects several unrelated helpers behind one class whose integer type, fixed by the constructor
 * used, picks the branch taken in createDecoderConfig and get. Codec queries pass straight to
 * MediaCodecList, module version and flag lookups pass to ModuleUtils, and createDecoderConfig
 * combines those two lookups through a supplied ModuleLoader, which can be this instance itself.
 * Subtitle MIME types map to ExoPlayer decoders, and isTextSubtitle accepts exactly the types
 * createTextDecoder builds. Static helpers attach and drive AndroidX lifecycle reporting for a
 * plain Activity, delete emoji spans around the cursor and build a one-segment Path.
 */
package app.compat

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.util.SparseIntArray
import android.view.inputmethod.InputConnection
import androidx.emoji2.text.EmojiSpan
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import com.google.android.exoplayer2.Format
import app.codec.CodecListProvider
import app.codec.DecoderConfig
import app.codec.DecoderConfigFactory
import app.media.MediaUtil
import app.parse.ResultParser
import app.speedtest.util.ModuleLoader
import app.speedtest.util.ModuleUtils
import app.speedtest.util.ValueSupplier
import com.google.android.exoplayer2.text.webvtt.Mp4WebvttDecoder
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import com.google.android.exoplayer2.text.cea.Cea608Decoder
import com.google.android.exoplayer2.text.cea.Cea708Decoder
import com.google.android.exoplayer2.text.dvb.DvbDecoder
import com.google.android.exoplayer2.text.pgs.PgsDecoder
import com.google.android.exoplayer2.text.ssa.SsaDecoder
import com.google.android.exoplayer2.text.subrip.SubripDecoder
import com.google.android.exoplayer2.text.tx3g.Tx3gDecoder
import com.google.android.exoplayer2.text.ttml.TtmlDecoder
import com.google.android.exoplayer2.text.ExoplayerCuesDecoder as CuesDecoder
import app.text.EventListener
import com.google.android.exoplayer2.text.SubtitleDecoder as TextDecoder
import app.util.EnabledStartable
import app.util.ErrorThrower
import app.util.Marker
import app.util.ValueHolder
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

open class CompatDelegate :
    CodecListProvider,
    DecoderConfigFactory,
    EnabledStartable,
    ResultParser<Any>,
    EventListener,
    ModuleLoader,
    ValueSupplier<Any>,
    Marker {
    /**
     * Selects behaviour in createDecoderConfig (26) and get (19). The secondary constructors set
     * 18, 21 or 22, so those two branches are reached only through the Int constructor or by
     * assigning this var later.
     */
    var type: Int

    constructor(type: Int) {
        this.type = type
    }

    constructor() : this(18) {
    }

    /**
     * The task argument here, and the errorThrower argument below, are not stored; only the
     * resulting type differs between these constructors.
     */
    constructor(task: Any) : this(21) {
    }

    constructor(errorThrower: ErrorThrower) : this(22) {
    }
    override fun getCodecInfo(codecIndex: Int): MediaCodecInfo{
        return MediaCodecList.getCodecInfoAt(codecIndex)
    }
    override fun isCodecFormatSupported(mimeType:String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean{
        return false
    }
    /**
     * Ignores capabilities. The result is true only when name equals the secure-playback feature
     * constant and mimeType is exactly the AVC video type; null for either gives false.
     */
    override fun isSecureAvcPlayback(name: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean =
        MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback==name && MediaFormat.MIMETYPE_VIDEO_AVC==mimeType
    override fun getCodecCount():Int{
        return MediaCodecList.getCodecCount()
    }
    open fun onActivityAttached(activity: Activity):Unit{}
    override fun onEvent(eventType: Int, eventData: Any?){

    }
    /**
     * Builds a DecoderConfig from the loader's lookups and records in result how they compare. The
     * comparison used depends on type.
     */
    override fun createDecoderConfig(
        context: Context,
        moduleName: String,
        loader: ModuleLoader
    ): DecoderConfig{
        var ret:Int
        when(type){
            // Type 26 uses only the flag lookup, with false as its third argument, and does not
            // set version. Result just records whether that flag is nonzero: flag 4 gives 1, flag
            // 0 gives 0.
            26-> {
                val dConf: DecoderConfig = DecoderConfig(3)
                ret = loader.getModuleFlag(context, moduleName, false)
                dConf.flag = ret
                ret =if(dConf.flag!=0){
                    1
                }else{
                    0
                }
                dConf.result = ret
                return dConf
            }
            else -> {
                // Other types compare the module version with the flag looked up with true as its
                // third argument.
                val dConf: DecoderConfig = DecoderConfig(3)
                ret= loader.getModuleVersion(context, moduleName)
                dConf.version = ret
                val moduleFlag: Int =
                    loader.getModuleFlag(context, moduleName, true)
                dConf.flag = moduleFlag
                // nothing available on either side
                if (dConf.version == 0 && moduleFlag == 0) {
                    dConf.result = 0
                    return dConf
                }
                // Example: version 3 and flag 5 give 1, and version 5 and flag 3 give -1. Version
                // 0 with flag 2 also gives 1, because only the both-zero case above yields 0.
                dConf.result = if (moduleFlag>=ret) {
                    1
                } else {
                    -1
                }
                return dConf
            }
        }
    }
    override fun onStart(){

    }
    override fun getModuleVersion(context:Context, name:String):Int{
        return ModuleUtils.getVersion(context, name)
    }
    /**
     * Type 19 yields a fixed string. Every other type yields a new ValueHolder(1) on each call.
     */
    override fun get():Any{
        when(type){
            19-> return "com.google.android.datatransport.events"
            else->{
                return ValueHolder(1)
            }
        }

    }
    override fun getModuleFlag(context:Context, name:String, version:Boolean):Int{
        return ModuleUtils.getFlag(context, name, version)
    }
    override fun isEnabled():Boolean{
        return false
    }
    @Throws(IOException::class)
    override fun parse(uri:Uri, inputStream:InputStream):Any{
        return MediaUtil.parseVersion(BufferedReader(InputStreamReader(inputStream)).readLine())
    }
    open fun isSpannableHandled(spannable:Spannable): Boolean{
        return false
    }
    open fun getSparseIntArrays():Array<SparseIntArray?>?{
        return null
    }
    open fun getSparseIntArrayHints():Array<SparseIntArray?>?{
        return null
    }
    open fun getSparseIntArrayCache():Array<SparseIntArray?>?{
        return null
    }
    open fun getSparseIntArraysFor(handle:Activity):Array<SparseIntArray?>?{
        return null
    }
    /**
     * Chooses an ExoPlayer subtitle decoder by sampleMimeType. CEA-608 also gets the MIME type and
     * the accessibility channel, and SSA, CEA-708, DVB and TX3G receive the format's
     * initialization data. A null or unlisted type falls through to the IllegalArgumentException.
     */
    fun createTextDecoder(format:Format):TextDecoder {
        val mimeType = format.sampleMimeType
        if (mimeType != null) {
            when (mimeType) {
                "application/x-mp4-vtt" -> return Mp4WebvttDecoder()
                "text/vtt" -> return WebvttDecoder()
                "text/x-ssa" -> return SsaDecoder(format.initializationData)
                "application/ttml+xml" -> return TtmlDecoder()
                "application/x-mp4-cea-608", "application/cea-608" -> return Cea608Decoder(
                    mimeType,
                    format.accessibilityChannel, Cea608Decoder.MIN_DATA_CHANNEL_TIMEOUT_MS
                )
                "application/cea-708" -> return Cea708Decoder(
                    format.accessibilityChannel,
                    format.initializationData
                )
                "application/dvbsubs" -> return DvbDecoder(format.initializationData)
                "application/pgs" -> return PgsDecoder()
                "text/x-exoplayer-cues" -> return CuesDecoder()
                "application/x-subrip" -> return SubripDecoder()
                "application/x-quicktime-tx3g" -> return Tx3gDecoder(format.initializationData)
                else -> {}
            }
        }
        throw IllegalArgumentException("Attempted to create decoder for unsupported MIME type: $mimeType")
    }
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager:PackageManager, packageName:String):Array<Signature>?{
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }
    /**
     * Accepts the same twelve MIME types that createTextDecoder handles. A true result therefore
     * means createTextDecoder will not throw for this format, and a null type gives false.
     */
    fun isTextSubtitle(format:Format):Boolean{
        val mimeType = format.sampleMimeType
        return "text/vtt" == mimeType || "text/x-ssa" == mimeType || "application/ttml+xml" == mimeType ||
            "application/x-mp4-vtt" == mimeType || "application/x-subrip" == mimeType ||
            "application/x-quicktime-tx3g" == mimeType || "application/cea-608" == mimeType ||
            "application/x-mp4-cea-608" == mimeType ||
            "application/cea-708" == mimeType ||
            "application/dvbsubs" == mimeType ||
            "application/pgs" == mimeType ||
            "text/x-exoplayer-cues" == mimeType
    }
    companion object {
        @JvmStatic
        fun registerLifecycleDispatcher(handle:Activity):Unit{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                ReportFragment.injectIfNeededIn(handle)
            }
            val mgr:FragmentManager=handle.getFragmentManager()
            if(mgr.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")==null){
                mgr.beginTransaction().add(ReportFragment(),"androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit()
                // Runs the commit at once, so the fragment is attached before this method returns
                // rather than on a later pass of the main loop.
                mgr.executePendingTransactions()
            }

        }
        @JvmStatic
        fun dispatchLifecycleEvent(activity:Activity,event:Lifecycle.Event):Unit{
            if(activity is LifecycleOwner){
                var lifecycle = activity.lifecycle
                if(lifecycle is LifecycleRegistry){
                    lifecycle.handleLifecycleEvent(event)
                }
            }
        }
        @JvmStatic
        fun deleteEmojiAtSelection(conn:InputConnection?, editable:Editable?, keyCode:Int, event:Int, reverse:Boolean):Boolean{
            if(editable == null || conn == null || keyCode < 0 || event < 0) {
                return false
            } else {
                val selStart:Int = Selection.getSelectionStart(editable)
                val selEnd:Int = Selection.getSelectionEnd(editable)
                // Proceeds only for a bare cursor, that is a selection of zero width. Selection
                // reports -1 when there is no selection.
                if(selStart!=-1&&selEnd!=-1&&selStart==selEnd){
                    var start:Int
                    var end:Int
                    // set while the other half of a surrogate pair is still expected
                    var deleted:Boolean=false
                    if(reverse){
                        // step back the given number of code points from the cursor
                        var remaining:Int=Math.max(keyCode,0)
                        var index:Int=selStart
                        var len:Int= editable.length
                        start=-1
                        if(index >= 0 && len >= index && remaining >= 0) {
                            while(true) {
                                if(remaining==0) {
                                    start=index
                                    break
                                }
                                index--
                                if(index<0) {
                                    if(!deleted) {
                                        start=0
                                    }
                                    break
                                }

                                // Walking left, a low surrogate arms the pair flag, and only the
                                // matching high surrogate before it counts as one code point. A
                                // lone high surrogate, or a low one not preceded by a high, stops
                                // the walk with start still -1. Example: with an emoji stored as
                                // chars 1 and 2, cursor 3 and count 1, index 2 is low and index 1
                                // is high, so remaining reaches 0 and start becomes 1.
                                val ch:Char= editable.get(index)
                                if(deleted) {
                                    if(!Character.isHighSurrogate(ch)) {
                                        break
                                    }

                                    --remaining
                                    deleted=false
                                    continue
                                }

                                if(!Character.isSurrogate(ch)) {
                                    --remaining
                                    continue
                                }

                                if(Character.isHighSurrogate(ch)) {
                                    break
                                }

                                deleted=true
                            }
                        }

                        // step forward the given number of code points from the cursor
                        remaining=Math.max(event,0)
                        index=selEnd
                        len= editable.length
                        end=-1
                        deleted=false
                        if(index >= 0 && len >= index && remaining >= 0) {
                            while(true) {
                                if(remaining==0) {
                                    end=index
                                    break
                                }

                                // Running off the end clamps end to the length, unless a high
                                // surrogate is still waiting for its low half.
                                if(index>=len) {
                                    if(!deleted) {
                                        end=len
                                    }
                                    break
                                }

                                // Mirrors the backward walk: a high surrogate arms the flag and
                                // must be followed by a low one, and a low surrogate met first
                                // stops the walk with end -1.
                                val ch = editable.get(index)
                                if(deleted) {
                                    if(!Character.isLowSurrogate(ch)) {
                                        break
                                    }

                                    --remaining
                                    ++index
                                    deleted=false
                                    continue
                                }

                                if(!Character.isSurrogate(ch)) {
                                    --remaining
                                    ++index
                                    continue
                                }

                                if(Character.isLowSurrogate(ch)) {
                                    break
                                }
                                ++index
                                deleted=true
                            }
                        }
                        // A broken surrogate pair on either side abandons the delete.
                        if(start==-1||end==-1) {
                            return false
                        }
                    }else{
                        // Counts plain chars and clamps to the text bounds. For example, cursor 5,
                        // keyCode 2 and event 10 in 8 chars give the range 3 to 8.
                        start=Math.max(selStart-keyCode,0)
                        end=Math.min(selEnd+event,editable.length)
                    }
                    // Only spans overlapping the range matter. When none are found, the method
                    // falls through to false without deleting anything.
                    val spans:Array<EmojiSpan>? =editable.getSpans(start,end,EmojiSpan::class.java)
                    var length:Int
                    var deleteCnt:Int
                    if(spans!=null){
                        length=spans.size
                        if(length>0){
                            deleteCnt=0
                            // widen the range to cover every emoji span it touches
                            while(deleteCnt < length) {
                                val span = spans[deleteCnt]
                                deleteCnt=deleteCnt+1
                                val spanStart = editable.getSpanStart(span)
                                val spanEnd = editable.getSpanEnd(span)
                                start=Math.min(spanStart,start)
                                end=Math.max(spanEnd,end)
                            }
                            // Example: the range 3 to 5 touching a span from 2 to 6 becomes 2 to
                            // 6, so the emoji goes as a whole. These clamps keep both bounds
                            // inside the text.
                            start=Math.max(start,0)
                            end=Math.min(end,editable.length)
                            // The batch edit groups the deletion into one change on the input
                            // connection.
                            conn.beginBatchEdit()
                            editable.delete(start,end)
                            conn.endBatchEdit()
                            return true
                        }
                    }
                }
            }
            return false
        }
        @JvmStatic
        fun createLinePath(startX:Float, startY:Float, endX:Float, endY:Float):Path{
            var path:Path=Path()
            path.moveTo(startX,startY)
            path.lineTo(endX,endY)
            return path
        }
    }
}
