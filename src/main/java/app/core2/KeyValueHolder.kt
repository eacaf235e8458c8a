/*
 * Holds either a key-value repository or, by default, an AtomicBoolean starting false.
 */
package app.core2

import java.util.concurrent.atomic.AtomicBoolean

class KeyValueHolder {
    val keyValueStore: Any

    constructor(keyValueRepository: KeyValueRepository) {
        this.keyValueStore = keyValueRepository
    }

    constructor() {
        this.keyValueStore = AtomicBoolean(false)
    }
}
