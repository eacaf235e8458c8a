package v0

import cc.c0_2

/** Single-process DataStore: storage, start-up tasks, corruption handler and the scope it runs in. */
class m0_2<T>(
    val storage: a0_2,
    val initTasks: List<d_2>,
    val corruptionHandler: w0.a_2,
    val scope: c0_2,
)
