package fc

/** The obfuscated name of kotlinx.coroutines' Flow. */
typealias b_2<T> = kotlinx.coroutines.flow.Flow<T>
