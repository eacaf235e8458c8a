package v0

/** DataStore: [a] updates the data atomically (updateData), [b] is the data as a flow. */
interface i_2<T> {
    suspend fun a(transform: suspend (T) -> T): T

    fun b(): fc.b_2<T>
}
