/*
 * Checks that the level decodes to the same text, "42", whether the JSON holds a number or a
 * string.
 */
package ua.dravelio.app.net

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class MeasurementsTest {
    @Test
    fun levelIsTextWhetherNumberOrString() {
        assertEquals("42", Json.decodeFromString<Measurements>("""{"lvl_mm":42}""").lvl_mm)
        assertEquals("42", Json.decodeFromString<Measurements>("""{"lvl_mm":"42"}""").lvl_mm)
    }
}
