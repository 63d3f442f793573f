package com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives WeChat payment results through handleIntent. onResp logs the raw errCode and passes it
 * unmapped to WeChatUtil.payResultListener, leaving the listener to interpret it, then finishes
 * the activity. A null response is ignored.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }

    override fun onReq(p0: BaseReq?) {
        p0?.run {
            WeChatUtil.log(msg = this.openId + this.type)
        }
    }

    override fun onResp(p0: BaseResp?) {
        p0?.let {
            WeChatUtil.log(msg = p0.errCode.toString())
            WeChatUtil.payResultListener?.onResult(p0.errCode)
            finish()
        }
    }
}
