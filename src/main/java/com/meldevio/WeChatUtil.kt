/*
 * Drives WeChat pay, sign-in and image sharing from one singleton. Each call first makes a
 * registered API object. It then stores its callback in one of three shared listener fields just
 * before sendReq, and clears that field again if the request could not be sent. Pay adds a step:
 * an order is posted to the backend with OkHttp, the reply is parsed off the main thread, and the
 * PayReq is sent from the main thread through handler. Only one pending call of each kind is kept,
 * so a new call replaces the previous listener.
 */
package com.meldevio

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.util.AppLog
import app.util.AppUtils
import app.util.HttpClient
import color.number.paint.book.pixel.art.draw.puzzle.picture.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import pay.wechat.PayCallback
import pay.wechat.PayCallback2
import pay.wechat.WeChatPayInfo
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * WeChat pay, sign-in and image share through the WeChat OpenSDK. WeChat answers in
 * WXPayEntryActivity / WXEntryActivity, which pass the result to the listener set here. Without
 * the WeChat app each call answers its failure at once.
 */
object WeChatUtil {

    // The same app id as the entry activities
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val PARTNER_ID = "YOUR_WECHAT_PARTNER_ID"

    /** Scene of shareImage: a chat with a friend. */
    const val SCENE_FRIEND = 1

    /** Scene of shareImage: the user's moments. */
    const val SCENE_MOMENTS = 4

    fun interface ShareResultListener {
        fun onResult(success: Boolean)
    }

    @JvmField
    var payResultListener: PayCallback? = null

    /** Gets "success" with the auth code, "cancel" or "error". */
    @JvmField
    var logInListener: PayCallback2? = null

    @JvmField
    var shareResultListener: ShareResultListener? = null

    /**
     * Used by pay to move OkHttp's background results onto the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun log(msg: String) {
        AppLog.logMessage("WeChatUtil", msg)
    }

    /** The registered API, or null (with a toast) when WeChat is not installed. */
    private fun createApi(context: Context): IWXAPI? {
        // Built from the application context, so the API object keeps no Activity.
        val api = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true)
        // Checked before registerApp, so nothing is registered when WeChat is missing.
        if (!api.isWXAppInstalled) {
            AppUtils.showShortToast(R.string.string_34)
            return null
        }
        api.registerApp(APP_ID)
        return api
    }

    /**
     * Creates the order at url (the backend answers prepay_id, sign, nonceStr, timeStamp), then
     * opens WeChat to pay it. The callback runs on the main thread.
     */
    @JvmStatic
    fun pay(activity: Activity, userId: String, content: String, price: Double, url: String, callback: PayCallback) {
        val api = createApi(activity)
        if (api == null) {
            // Answers at once, before any order is created.
            callback.onResult(BaseResp.ErrCode.ERR_UNSUPPORT)
            return
        }
        // Order body: the user, the item text, the price as a JSON number and the app id.
        val order = JSONObject()
            .put("user_id", userId)
            .put("content", content)
            .put("price", price)
            .put("app_id", APP_ID)
        val request = Request.Builder().url(url)
            .post(RequestBody.create(MediaType.parse("application/json"), order.toString()))
            .build()
        HttpClient.getClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                log("order failed: " + e.message)
                // A transport failure becomes ERR_COMM on the main thread.
                handler.post { callback.onResult(BaseResp.ErrCode.ERR_COMM) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, and any failure in here becomes null: a
                // non-2xx status, a missing body, bad JSON or a missing key.
                val info = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                        val json = JSONObject(it.body()!!.string())
                        WeChatPayInfo(json.getString("prepay_id"), json.getString("sign"),
                            json.getString("nonceStr"), json.getString("timeStamp"))
                    }
                } catch (e: Exception) {
                    log("order failed: " + e.message)
                    null
                }
                // Posted so the PayReq and the callback both run on the main thread.
                handler.post {
                    if (info == null) {
                        callback.onResult(BaseResp.ErrCode.ERR_COMM)
                        return@post
                    }
                    val req = PayReq()
                    req.appId = APP_ID
                    req.partnerId = PARTNER_ID
                    req.prepayId = info.prepayId
                    req.packageValue = "Sign=WXPay"
                    req.nonceStr = info.nonceStr
                    req.timeStamp = info.timeStamp
                    req.sign = info.sign
                    // Set before sendReq so the answer finds it; a later pay replaces it.
                    payResultListener = callback
                    // A send the SDK refuses clears the listener and answers ERR_SENT_FAILED at
                    // once.
                    if (!api.sendReq(req)) {
                        payResultListener = null
                        callback.onResult(BaseResp.ErrCode.ERR_SENT_FAILED)
                    }
                }
            }
        })
    }

    /** Asks WeChat for an auth code of the user; the listener gets the answer. */
    @JvmStatic
    fun login(context: Context, listener: PayCallback2) {
        val api = createApi(context)
        if (api == null) {
            // Without WeChat the answer is "error" with an empty code, the same as a refused send.
            listener.onPayResult("error", "")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        // Set before sendReq and cleared again if the send is refused, as in pay.
        logInListener = listener
        if (!api.sendReq(req)) {
            logInListener = null
            listener.onPayResult("error", "")
        }
    }

    /**
     * Shares bitmap to a friend (SCENE_FRIEND) or the moments (SCENE_MOMENTS) with a thumbnail
     * thumbSize pixels wide.
     */
    @JvmStatic
    fun shareImage(activity: Activity, scene: Int, title: String, bitmap: Bitmap, thumbSize: Int,
                   listener: ShareResultListener) {
        val api = createApi(activity)
        if (api == null) {
            listener.onResult(false)
            return
        }
        val message = WXMediaMessage(WXImageObject(bitmap))
        message.title = title
        // The thumbnail keeps the aspect ratio, with the product taken before the integer
        // division: a 1200x900 bitmap and thumbSize 150 give 150x(150*900/1200) = 150x112.
        val thumb = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize * bitmap.height / bitmap.width, true)
        val out = ByteArrayOutputStream()
        // JPEG at quality 85 keeps the thumbnail bytes small.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out)
        message.thumbData = out.toByteArray()
        val req = SendMessageToWX.Req()
        // Tags the request with the send time in milliseconds.
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        // Any scene other than SCENE_MOMENTS, SCENE_FRIEND included, goes to a chat.
        req.scene = if (scene == SCENE_MOMENTS) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        shareResultListener = listener
        if (!api.sendReq(req)) {
            shareResultListener = null
            listener.onResult(false)
        }
    }
}
