/*
 * Gson model of one slot size: a size name, plus width and height that matter only for CUSTOM.
 */
package br.com.privarel.admanager.model

import com.google.gson.annotations.SerializedName

data class Dimension(
    @SerializedName("size") private val sizeValue: String? = null,
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
) {

    enum class Size {
        BANNER,
        LARGE_BANNER,
        MEDIUM_RECTANGLE,
        CUSTOM,
    }

    // Case-insensitive match on the configured size name; unknown values fall back to BANNER
    fun getSize(): Size {
        Size.values().forEach {
            // A null sizeValue matches no name, so it also yields BANNER.
            if (it.name.lowercase() == sizeValue?.lowercase()) return it
        }

        return Size.BANNER
    }

    /**
     * Both sides must be positive. Otherwise AdProvider treats a CUSTOM entry as BANNER.
     */
    fun hasValidCustomSize(): Boolean {
        return width > 0 && height > 0
    }
}
