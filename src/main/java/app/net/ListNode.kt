package app.net

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * A node of a concurrent doubly linked list. Its links are read and updated through
 * [NEXT_UPDATER] and [PREV_UPDATER].
 */
abstract class ListNode(prev: ListNode?) {

    companion object {

        /**
         * The field name strings must match the property names below, or newUpdater fails at
         * runtime.
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val NEXT_UPDATER: AtomicReferenceFieldUpdater<ListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java, Any::class.java, "_next\$volatile"
            ) as AtomicReferenceFieldUpdater<ListNode, Any>

        @JvmField
        @Suppress("UNCHECKED_CAST")
        val PREV_UPDATER: AtomicReferenceFieldUpdater<ListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java, Any::class.java, "_prev\$volatile"
            ) as AtomicReferenceFieldUpdater<ListNode, Any>

    }

    /**
     * An indicator whether this node was removed.
     */
    abstract val isRemoved: Boolean

    /**
     * Physically stored next node.
     *
     * It MUST be accessed only via [NEXT_UPDATER].
     */
    @Volatile
    private var `_next$volatile`: Any? = null

    /**
     * Physically stored previous node.
     *
     * It MUST be accessed only via [PREV_UPDATER].
     */
    @Volatile
    private var `_prev$volatile`: Any? = prev

    fun clearPrev() {
        PREV_UPDATER.set(this, null)
    }

    /**
     * Returns successor node of this node, or null if there is none or the list is closed.
     */
    fun getNext(): ListNode? {
        val nextValue = NEXT_UPDATER.get(this)
        // The CLOSED marker reads as no successor.
        if (nextValue === CLOSED) return null
        return nextValue as ListNode?
    }

    /**
     * Unlinks this node, connecting its nearest alive neighbours to each other.
     */
    fun remove() {
        // Nothing to unlink for the last node.
        if (getNext() == null) return
        while (true) {
            // Walks back past removed nodes to the nearest alive predecessor, or to null.
            var previous = PREV_UPDATER.get(this) as ListNode?
            while (previous != null && previous.isRemoved) previous = PREV_UPDATER.get(previous) as ListNode?

            var next = getNext()!!
            // Skips removed successors, stopping at the last node even if that node is removed.
            while (next.isRemoved) next = next.getNext() ?: break

            // Point next back at the alive previous node, unless its link was already cleared.
            while (true) {
                // This CAS loop keeps a concurrently cleared prev link null instead of relinking
                // it.
                val current = PREV_UPDATER.get(next) as ListNode?
                val updated = if (current == null) null else previous
                if (PREV_UPDATER.compareAndSet(next, current, updated)) break
            }
            if (previous != null) NEXT_UPDATER.set(previous, next)

            // Retry while a neighbour got removed in the meantime.
            if (next.isRemoved && next.getNext() != null || previous != null && previous.isRemoved) continue
            return
        }
    }

}
