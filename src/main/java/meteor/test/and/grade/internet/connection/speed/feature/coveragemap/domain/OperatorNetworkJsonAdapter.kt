/*
 * Converts OperatorNetwork to and from JSON with Moshi. fromJson matches each key against a fixed
 * name table, reads the value with a per-type delegate adapter, and records which optional fields
 * were present in a bit mask. If all four were present, the primary constructor is called
 * directly. Otherwise a cached reflective defaults constructor receives the mask, so absent fields
 * get their declared defaults. toJson writes all six properties in a fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OperatorNetwork>() {
    /**
     * The position of each name here is the index that selectName returns and that fromJson
     * switches on, so reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of(
        "networkId", "name", "hexColor", "twitterHandle", "logoUrlSmall",
        "logoUrlLarge"
        )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "networkId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Reads explicit JSON nulls as null, so a key sent with a null value gives null, not the ""
     * default.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "hexColor")

    /**
     * Volatile so other threads see a published constructor; two threads racing on the first
     * lookup both find the same constructor, so either write is fine.
     */
    @Volatile
    private var constructorCache: Constructor<OperatorNetwork>? = null

    override fun fromJson(reader: JsonReader): OperatorNetwork {
        reader.beginObject()

        var networkId: Int? = null
        var name: String? = null
        var hexColor: String? = null
        var twitterHandle: String? = null
        var logoUrlSmall: String? = null
        var logoUrlLarge: String? = null
        // Bit i is cleared when property i is read; only bits 2 to 5, for the four defaulted
        // strings, decide which constructor is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null throws unexpectedNull here, while a missing key is reported
                    // later by missingProperty. A repeated key overwrites the earlier value.
                    networkId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("networkId", "networkId", reader)
                }

                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }

                2 -> {
                    // The bit is cleared even when the value is null, so {"hexColor":null} gives a
                    // null hexColor and not "".
                    hexColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    twitterHandle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    logoUrlSmall = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    logoUrlLarge = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 2, 3, 4 and 5 cleared is 0xFFFFFFC3, meaning all four optional keys
        // appeared, so no defaults are needed. With only hexColor present, mask0 is 0xFFFFFFFB and
        // the else branch runs.
        if (mask0 == 0xFFFFFFC3.toInt()) {
            return OperatorNetwork(
                networkId = networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                hexColor = hexColor,
                twitterHandle = twitterHandle,
                logoUrlSmall = logoUrlSmall,
                logoUrlLarge = logoUrlLarge,
            )
        } else {
            var localConstructor = constructorCache
            if (localConstructor == null) {
                // This is Kotlin's synthetic defaults constructor: the six properties, then an int
                // mask whose set bits select default values, then a marker passed as null.
                localConstructor = OperatorNetwork::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorCache = localConstructor
            }
            return localConstructor.newInstance(
                networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                hexColor,
                twitterHandle,
                logoUrlSmall,
                logoUrlLarge,
                mask0, // mask0
                null, // DefaultConstructorMarker
            )
        }
    }

    /**
     * A null value is rejected, not written as JSON null. The nullable string properties go
     * through the nullable adapter, so null fields are handed to the writer as null.
     */
    override fun toJson(writer: JsonWriter, value_: OperatorNetwork?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null")
        }
        writer.beginObject()
        writer.name("networkId")
        intAdapter.toJson(writer, value_.networkId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("hexColor")
        nullableStringAdapter.toJson(writer, value_.hexColor)
        writer.name("twitterHandle")
        nullableStringAdapter.toJson(writer, value_.twitterHandle)
        writer.name("logoUrlSmall")
        nullableStringAdapter.toJson(writer, value_.logoUrlSmall)
        writer.name("logoUrlLarge")
        nullableStringAdapter.toJson(writer, value_.logoUrlLarge)
        writer.endObject()
    }

    /**
     * 37 is the exact length of "GeneratedJsonAdapter(OperatorNetwork)", so the builder never
     * grows.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("OperatorNetwork").append(')')
    }
}
