/*
 * Sends one UDP packet per run and reschedules itself on the executor until packetCount packets
 * have been attempted. It then hands the sent packets to a completion listener and cancels the
 * configured future. The first run fixes the wall-clock start, and packet n is planned at start
 * plus n intervals. Each packet carries a big-endian header of session id, sequence, a reserved
 * zero, microseconds elapsed since the relativeTime base, wall-clock nanoseconds and id, padded
 * with random bytes up to packetSize. Every run reports its packet to the listener, or null when
 * it was not sent.
 */
package app.udp

import android.os.SystemClock
import app.connection.ConnectionDetailsFetcher
import app.crash.CrashReporter
import java.io.IOException
import java.net.DatagramPacket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class UdpSendJob(config:SendConfig, executorService:ScheduledExecutorService, numberOfPackets:Int, connectionDetailsFetcher:ConnectionDetailsFetcher, relativeTime:Long) :
    Runnable {
    /**
     * Base on the elapsedRealtimeNanos clock; each packet's elapsed time is measured from it.
     */
    val sourceElapsedNanos:Long
    var sequence:Int =0
    val packetCount:Int
    val sink:ConnectionDetailsFetcher
    val config:SendConfig;
    val executor:ScheduledExecutorService
    /**
     * Wall-clock milliseconds of the first run. Zero means not started yet, which run checks
     * before it computes any schedule.
     */
    val startTime:AtomicLong
    /**
     * Holds only packets that were actually sent; runs that skip or fail to send add nothing.
     */
    val packets:MutableList<UdpPacket?>;
    init {
        this.config = config
        executor = executorService
        packetCount = numberOfPackets
        sink=connectionDetailsFetcher
        sourceElapsedNanos = relativeTime
        startTime= AtomicLong(0)
        packets=ArrayList(packetCount)
    }
    // planned send time of the packet at the given index
    fun computeScheduledTime(index:Int):Long{
        var startTime=this.startTime.get()
        // The interval is in nanoseconds, the start time in milliseconds.
        var intervalNanos=TimeUnit.NANOSECONDS.toMillis(config.intervalNanos.toLong())
        // The conversion truncates: intervalNanos 10_500_000 gives 10 ms, so index 3 is planned at
        // start plus 30. Intervals under a millisecond collapse to zero, which plans every packet
        // at the start time.
        var computed = (index.toLong()*intervalNanos)+startTime
        return computed
    }
    override fun run(){
        var timestampNanos:Long
        var now:Long
        if(startTime.get()==0L){
            startTime.set(System.currentTimeMillis())
        }
        val scheduled=computeScheduledTime(sequence)
        now=System.currentTimeMillis()
        // how late this run is against its planned send time
        var delta=now-scheduled
        val id=config.params.id
        var params=config.params

        var listener=config.listener
        var packetSize=params.packetSize
        // Wall-clock milliseconds scaled to nanoseconds, so this value keeps only millisecond
        // resolution.
        timestampNanos= TimeUnit.NANOSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        val elapsedNanos=SystemClock.elapsedRealtimeNanos()-sourceElapsedNanos
        var elapsedMicros=TimeUnit.MICROSECONDS.convert(elapsedNanos, TimeUnit.NANOSECONDS)
        var pkt:UdpPacket?=UdpPacket(packetSize)
        checkNotNull(pkt) // the header lines below use it as built
        pkt.sessionId=config.sessionId
        pkt.sequence=sequence
        pkt.reserved=0
        pkt.elapsedMicros=elapsedMicros
        pkt.timestampNanos=timestampNanos
        pkt.id=id
        val payload:ByteArray= ByteArray(packetSize)
        val pack:DatagramPacket=DatagramPacket(payload, packetSize)
        // packetSize must hold the whole header. The sequence is narrowed to a short, so it wraps
        // after 32767.
        val rawData:ByteBuffer= ByteBuffer.allocate(packetSize).order(ByteOrder.BIG_ENDIAN)
        rawData.put(pkt.sessionId)
        rawData.putShort(pkt.sequence.toShort())
        rawData.putShort(pkt.reserved.toShort())
        rawData.putLong(pkt.elapsedMicros)
        rawData.putLong(pkt.timestampNanos)
        rawData.put(pkt.id.toByte())
        // fill the rest of the packet with random padding
        val rand:ByteArray= ByteArray(rawData.remaining())
        UdpPacket.random.nextBytes(rand)
        rawData.put(rand)
        pack.setData(rawData.array())
        try{
            // Sends only on a connected channel whose socket has a remote address. Otherwise the
            // packet counts as unsent and onError is not called.
            if (config.channel.isConnected && config.channel.socket().inetAddress != null) {
                config.channel.socket().port
                config.channel.socket().send(pack)
                pkt.toString()
            } else {
                pkt = null
            }
        }catch(iOEx:IOException){
            if (listener != null) {
                listener.onError(iOEx)
            }
            pkt = null
        }catch(npEx:NullPointerException){
            if (listener != null) {
                listener.onError(npEx)
            }
            pkt = null
        }catch(anyEx:Exception){
            // Unknown exceptions go to CrashReporter only when a monitor is configured; the
            // listener hears of them either way.
            val throughputMonitor = config.monitor
            if (throughputMonitor != null) {
                CrashReporter.report(anyEx, "UdpJob: onUnknownError()")
            }
            if (listener != null) {
                listener.onError(anyEx)
            }
            pkt = null
        }
        if (pkt != null) {
            packets.add(pkt)
        }
        listener?.onPacket(pkt)
        val totalPackets=sequence+1
        sequence=totalPackets
        when {
            sequence >= packetCount -> {
                computeScheduledTime(packetCount)
                val packetList=this.packets
                packetList.toString()
                // The completion listener comes from the fetcher's target, which must be a
                // SendConfig or this cast throws.
                val sendConfig=sink.target as SendConfig
                val completeListener=sendConfig.listener
                if (completeListener != null) {
                    completeListener.onComplete(packetList)
                }
                // Passing false lets a task that is already running finish instead of interrupting
                // it.
                config.future.cancel(false)
            }
            // relative mode pulls the next send earlier by the current lateness
            else -> if (params.relative) {
                 // Example: start 1000, a 10 ms interval and run 0 at 1003 give a delta of 3. This
                 // path then asks for 1010 minus 3 minus 1003, which is 4 ms, while the absolute
                 // path asks for 7. A negative delay is passed on unchanged, and
                 // ScheduledExecutorService runs it at once.
                 executor.schedule(this, computeScheduledTime(totalPackets)-delta-now, TimeUnit.MILLISECONDS)
            } else {
                var delay=computeScheduledTime(totalPackets) - now
                var nextDelay:Long
                // A late run is rescheduled immediately rather than with a negative delay.
                if (delay > 0) {
                    nextDelay = delay
                } else {
                    nextDelay = 0L
                }
                executor.schedule(this, nextDelay, TimeUnit.MILLISECONDS)
            }
        }
    }
}
