/*
 * The SerializedName keys are capitalised (Nickname, AvatarURL). Because every parameter has a
 * default, absent keys keep their empty defaults.
 */
package com.obtetro.coloringbynumber.logIn

import com.google.gson.annotations.SerializedName

data class BaseUserInfo(
    @SerializedName("Nickname")
    var nickName: String = "",
    @SerializedName("AvatarURL")
    var profileUrl: String = ""
)
