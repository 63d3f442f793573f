/*
 * All token fields are nullable and default to null. Their names are snake_case with no
 * SerializedName annotations.
 */
package com.obtetro.coloringbynumber.logIn

data class AccessToken(
    var access_token: String? = null,
    var expires_in: Int? = null,
    var openid: String? = null,
    var refresh_token: String? = null,
    var scope: String? = null
)
