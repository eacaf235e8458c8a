package app.flow

/** Holder whose items yieldAllItems yields. */
interface ItemCollection {
    val items: Iterable<Any?>
}
