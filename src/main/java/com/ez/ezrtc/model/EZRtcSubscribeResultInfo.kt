/*
 * Carries one subscribe result read through Gson's SerializedName keys, and derives a user stream
 * type from its stream type on each access.
 */
package com.ez.ezrtc.model

import com.google.gson.annotations.SerializedName

data class EZRtcSubscribeResultInfo(
    @SerializedName("subClientId")
    val subClientId:Int = 0,

    @SerializedName("streamType")
    val streamType:Int = 0,

    @SerializedName("code")
    val code:Int = 0
) {
    // Maps the subscribe stream type to the user stream type
    val userStreamType: Int
        get() {
            // Example: streamType 4 yields 1; any unlisted value, including the default 0, yields
            // 0.
            return when (streamType) {
                2 -> {
                    3
                }
                4 -> {
                    1
                }
                8 -> {
                    2
                }
                else -> 0
            }
        }
}
