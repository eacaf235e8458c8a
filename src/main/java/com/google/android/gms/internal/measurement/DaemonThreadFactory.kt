package com.google.android.gms.internal.measurement

import java.util.concurrent.ThreadFactory

/** The jobs' handler-thread factory (e1_2.k). */
open class DaemonThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r).apply { isDaemon = true }
}
