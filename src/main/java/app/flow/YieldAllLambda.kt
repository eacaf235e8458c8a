package app.flow

import kotlin.sequences.SequenceScope

/**
 * Sequence body that yields every item of [source].
 */
fun yieldAllItems(source: ItemCollection): suspend SequenceScope<Any?>.() -> Unit = {
    yieldAll(source.items)
}
