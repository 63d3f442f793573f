/*
 * Receives the WeChat SDK's share and login results. Both onCreate and onNewIntent pass the
 * launching intent to a new API object, whose handleIntent calls back onReq or onResp on this
 * activity. onResp turns share responses into a boolean on WeChatUtil.shareResultListener, and
 * turns login responses into a status string plus code on WeChatUtil.logInListener. It then
 * finishes the activity. A null listener silently drops the result.
 */
package com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A running instance gets later intents here instead of in onCreate, so without this call
        // those responses would never reach onResp.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }

    override fun onReq(p0: BaseReq?) {
        p0?.run {
            // openId and type are joined with no separator in between.
            WeChatUtil.log(msg = this.openId + this.type)
        }
    }

    override fun onResp(p0: BaseResp?) {
        // A null response skips everything, including finish.
        p0?.let {
            if (p0 is SendMessageToWX.Resp) {
                when (p0.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // Only ERR_OK reports true; every other code reports false.
                        WeChatUtil.shareResultListener?.onResult(true)
                    }
                    // 用户取消
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WeChatUtil.shareResultListener?.onResult(false)
                    }
                    // 授权失败
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        WeChatUtil.shareResultListener?.onResult(false)
                    }
                    else -> {
                        WeChatUtil.shareResultListener?.onResult(false)
                    }
                }
            }

            // This check is separate from the share check, so a response of any other type is
            // ignored but still finishes the activity.
            if (p0 is SendAuth.Resp) {
                when (p0.errCode) {
                    // Only success carries p0.code. Cancel sends "cancel", and denial or any other
                    // code sends "error", each with an empty code.
                    BaseResp.ErrCode.ERR_OK -> {
                        // 用户同意
                        WeChatUtil.logInListener?.onPayResult(
                            "success",
                            p0.code
                        )
                    }
                    // 用户取消
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WeChatUtil.logInListener?.onPayResult(
                            "cancel",
                            ""
                        )
                    }
                    // 认证被否决
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        WeChatUtil.logInListener?.onPayResult(
                            "error",
                            ""
                        )
                    }
                    else -> {
                        WeChatUtil.logInListener?.onPayResult(
                            "error",
                            ""
                        )
                    }
                }
            }

            finish()
        }
    }

}
