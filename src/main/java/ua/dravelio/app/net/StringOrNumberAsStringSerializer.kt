/*
 * Decodes a JSON string, number or null into one nullable String, so a field typed either way on
 * the wire lands in a single Kotlin property.
 */
package ua.dravelio.app.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object StringOrNumberAsStringSerializer : KSerializer<String?> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("StringOrNumberAsString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String? {
        // Outside JSON formats there is no element to inspect, so the value is read as a plain
        // string.
        val jd = decoder as? JsonDecoder ?: return decoder.decodeString()
        // Objects and arrays make jsonPrimitive throw, so only scalars decode.
        val el = jd.decodeJsonElement().jsonPrimitive
        // A number keeps its literal text, so 42 becomes "42"; a JSON null stays null.
        return el.contentOrNull
    }

    override fun serialize(encoder: Encoder, value: String?) {
        // Always writes a string, so a number read in comes back out quoted.
        if (value == null) encoder.encodeNull() else encoder.encodeString(value)
    }
}
