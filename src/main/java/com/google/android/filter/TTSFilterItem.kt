/*
 * Gson record pairing the name read from the TTS_NAMES key with its list of language strings, kept
 * intact for reflection.
 */
package com.google.android.filter

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TTSFilterItem(
    @SerializedName("TTS_NAMES")
    val name: String,
    @SerializedName("languages")
    val languages: List<String>
)
