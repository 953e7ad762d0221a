/*
 * Holds a Tank and an Entry together as one serializable value; decoding fails if either field is
 * missing.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LatestData(
    val tank: Tank,
    val entry: Entry,
)
