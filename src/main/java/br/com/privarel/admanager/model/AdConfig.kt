/*
 * Gson model of one ad slot: unit id, allowed sizes, format and position key. Every field is
 * nullable because JSON may omit any of them.
 */
package br.com.privarel.admanager.model

import com.google.gson.annotations.SerializedName

class AdConfig(
    @SerializedName("unit-id") val unitId: String? = null,
    @SerializedName("sizes") val sizes: List<Dimension>? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("position") val position: String? = null
) {
    /**
     * Used in AdProvider's log line; the output ends with a trailing " - ".
     */
    override fun toString(): String {
        var adConfigString = ""
        adConfigString += "UnitId: $unitId"
        adConfigString += " - Size: $sizes"
        adConfigString += " - Format: $format"
        adConfigString += " - Position: $position - "

        return adConfigString
    }
}
