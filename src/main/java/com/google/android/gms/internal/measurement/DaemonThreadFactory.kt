/*
 * Makes threads marked daemon, so they do not keep the JVM alive at exit.
 */
package com.google.android.gms.internal.measurement

import java.util.concurrent.ThreadFactory

/** The jobs' handler-thread factory (JobDependencies.k). */
open class DaemonThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r).apply { isDaemon = true }
}
