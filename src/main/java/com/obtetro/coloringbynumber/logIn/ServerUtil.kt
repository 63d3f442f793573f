/*
 * Builds and signs request bodies for a data-reporting endpoint and decodes its replies.
 * reportData2Server builds a JSON body with buildReportBody, sends it on the IO dispatcher and
 * decodes the returned data. buildReportBody encodes the payload with encodeParam and signs its
 * fields through buildSignature and MD5. encodeParam and decodeParam swap '/', '+' and '=' for
 * '|', '_' and '@', so the two must change together. signParams gives a separate signature over
 * sorted keys.
 */
package com.obtetro.coloringbynumber.logIn

import android.util.Base64
import com.obtetro.coloringbynumber.PaintByNumberApplication
import config.ApiConfig
import app.config.ApiClient
import app.config.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.awaitResponse
import app.util.AppLog
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.UUID

object ServerUtil {
    const val signSecret = "SIGN_SECRET_PLACEHOLDER"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    @JvmField
    val apiVersion = "2"

    /**
     * params Encode base64
     */
    @JvmStatic
    fun encodeParam(str: String): String {
        // Example: "ab?" encodes to "YWI/" and is sent as "YWI|"; "a" gives "YQ==" and becomes
        // "YQ@@".
        return String(Base64.encode(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
            .replace("/", "|").replace("+", "_").replace("=", "@")
    }

    @JvmStatic
    fun buildReportBody(eventType: String, data: String): RequestBody {
        val jsonObject = JSONObject()
        jsonObject.put("#version", "1.0.0")
        jsonObject.put("type", eventType)
        // A missing or empty uid is replaced by a random UUID and stored, so later reports reuse
        // the same id.
        var uid: String? = ApiConfig.getUid()
        if (uid.isNullOrEmpty()) {
            uid = UUID.randomUUID().toString()
            ApiConfig.setUid(uid)
        }
        jsonObject.put("uid", uid)
        jsonObject.put("cid", ApiConfig.getCid())
        jsonObject.put("t", dateFormat.format(System.currentTimeMillis()))
        jsonObject.put("data", encodeParam(data))
        // The signature covers only the fields put so far; pkg and pver are added afterwards and
        // are not part of the signed string.
        jsonObject.put("#auth", buildSignature(jsonObject))
        jsonObject.put("pkg", PaintByNumberApplication.getInstance().packageName)
        jsonObject.put("pver", "1.0.2")
        AppLog.logMessage("CJY==server==reportJson", "$jsonObject==$data")
        AppLog.logMessage("CJY==server==reportJson", jsonObject)
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

    }

    /**
     * Builds the login data JSON; the nickname is Base64-encoded.
     */
    @JvmStatic
    fun buildLoginJson(pt: String, openId: String = "", nickName: String = "", profileUrl: String = "",
                       province: String = "", city: String = "", gender: Int = -1, unionId: String = ""): String {
        val jsonObject = JSONObject()
        jsonObject.put("pt", pt)
        jsonObject.put("openid", openId)
        jsonObject.put("Nickname", encodeParam(nickName))
        jsonObject.put("AvatarURL", profileUrl)
        jsonObject.put("Province", province)
        jsonObject.put("City", city)
        jsonObject.put("Gender", gender)
        jsonObject.put("unionid", unionId);
        return jsonObject.toString()
    }

    private fun MD5(msg: ByteArray): String {
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        md.update(msg)
        val datas: ByteArray = md.digest()
        val temps = CharArray(2 * datas.size)
        var k = 0
        for (byte0: Byte in datas) {
            // ushr followed by the mask takes the high nibble without sign extension, so byte 0xff
            // (-1) gives 15 and prints as "ff"; the result is always two lowercase hex chars per
            // digest byte.
            temps[k++] = hexDigits[(byte0.toInt() ushr 4) and 0xf]
            temps[k++] = hexDigits[byte0.toInt() and 0xf]
        }
        return String(temps)
    }

    private fun buildSignature(jsonObject: JSONObject): String {
        val signature = StringBuilder()
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Keys and values are joined with no separator, in the order keys() yields them, and
            // the salt is appended at the end.
            signature.append(key).append(jsonObject.get(key))
        }
        signature.append("SIGN_SALT_PLACEHOLDER")
        return MD5(signature.toString().toByteArray()).lowercase(Locale.CHINA)
    }

    @JvmStatic
    fun signParams(treeMap: TreeMap<String, Any>): String {
        val signature = StringBuilder()
        for (key in treeMap.keys) {
            // TreeMap iterates keys in ascending order, so {b=2, a=1} yields "a=1b=2" before
            // signSecret is appended.
            signature.append(key).append("=").append(treeMap[key])
        }
        signature.append(signSecret)
        return MD5(signature.toString().toByteArray()).lowercase(Locale.CHINA)
    }

    /**
     * params Decode base64
     */
    fun decodeParam(str: String): String {
        // Reverses encodeParam's substitutions, so "YWI|" becomes "YWI/" and decodes to "ab?".
        return String(Base64.decode(str.replace("|", "/").replace("_", "+").replace("@", "="), Base64.NO_WRAP), Charsets.UTF_8)
    }

    /**
     * Sends the event to the server. Returns the message for "save", the decoded data for other
     * events, or "error" when the request fails or the state is not ok.
     */
    suspend fun reportData2Server(eventType: String, data: String): String {
        var resultData = "error"
        try {
            // Only the network call and the body read run on the IO dispatcher; JSON parsing
            // happens back on the caller's context.
            val jeson = withContext(Dispatchers.IO) {
                val call = ApiClient.getInstance().putUserData(ApiUrls.dbApiUrl, buildReportBody(eventType, data))
                val response = call.awaitResponse()
                response.body()?.string()
            }
            // A null body leaves the result as "error" and skips the response log.
            if (jeson != null) {
                val jsonObject = JSONObject(jeson)
                // getString throws when "state" or the chosen field is missing, and the catch
                // below turns that into the "error" result.
                if ("ok".equals(jsonObject.getString("state"), true)) {
                    resultData = if ("save".equals(eventType, true)) {
                        jsonObject.getString("msg")
                    } else {
                        decodeParam(jsonObject.getString("data"))
                    }
                }
                AppLog.logMessage("CJY==server==response", "$eventType==$resultData")
            }
        } catch (e: Exception) {
            AppLog.logMessage("CJY==server==response", e.message)
        }
        return resultData
    }
}
