package v0

import datastore.MutablePreferences
import datastore.PreferencesKey
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** DataStore storage over the file that [produceFile] gives, in the serializer [kind]. */
class PreferencesFileStorage(val produceFile: x0.FileProducer, val kind: Int) {

    /** Reads the stored data; kind 1 (preferences): the name-to-value map, empty without a file. */
    fun read(): Any? {
        if (kind != 1) return null
        val file = produceFile.file()
        if (!file.exists()) return MutablePreferences(true)
        val stored = ObjectInputStream(file.inputStream()).use { it.readObject() as Map<*, *> }
        val map = LinkedHashMap<PreferencesKey<*>, Any>()
        stored.forEach { (name, value) -> map[PreferencesKey<Any>(name as String)] = value!! }
        return MutablePreferences(map, true)
    }

    /** Writes [data] to a temporary file and moves it over the stored one. */
    fun write(data: Any?) {
        if (kind != 1) return
        val file = produceFile.file()
        val map = LinkedHashMap<String, Any>()
        (data as MutablePreferences).preferencesMap.forEach { (key, value) -> map[key.name] = value }
        val scratch = File(file.path + ".tmp")
        ObjectOutputStream(scratch.outputStream()).use { it.writeObject(map) }
        check(scratch.renameTo(file)) { "Unable to rename $scratch to $file" }
    }
}
