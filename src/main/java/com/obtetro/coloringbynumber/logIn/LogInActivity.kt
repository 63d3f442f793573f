/*
 * Drives the sign-in screen. A tap picks WeChat or Douyin, each platform flow ends in a login JSON
 * string, and logIn sends that string to the server and stores what comes back. WeChat returns its
 * code through a callback, and requestWeChatUser trades that code for a token and then the user
 * profile on the IO dispatcher. Douyin answers through EventBus event 1017, delivered to
 * onMessageEvent. The progress view serves as the shared busy flag: it blocks further taps and is
 * hidden again only by onLogInFailed, since a successful sign-in finishes the activity.
 */
package com.obtetro.coloringbynumber.logIn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.ApiClient
import app.util.AppLog
import app.util.AppUtils
import color.number.paint.book.pixel.art.draw.puzzle.picture.R
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.google.gson.Gson
import com.meldevio.WeChatUtil
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.database.SocialEventBean
import com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pay.wechat.PayCallback2

/**
 * Sign-in with WeChat or Douyin. The platform's user goes to the cloud save as a "login"; its
 * answer (cid, saved user values, work progress) is stored and restored by ReportUtil, then the
 * library syncs (1014), the home lists refresh (1012) and, when the community page asked for the
 * sign-in, it reloads at its router (1023).
 */
class LogInActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        private const val EXTRA_FROM_SOCIAL = "from_social"
        private const val EXTRA_ROUTER = "router"
        private const val EXTRA_REASON = "reason"

        private const val WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET"
        /**
         * Token endpoint and profile endpoint of the WeChat OAuth flow, called in that order by
         * requestWeChatUser.
         */
        private const val WECHAT_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token"
        private const val WECHAT_USER_URL = "https://api.weixin.qq.com/sns/userinfo"

        /**
         * fromSocial: asked by the community page, which reloads at router for reason once signed
         * in.
         */
        @JvmStatic
        fun start(activity: Activity, fromSocial: Boolean, router: String?, reason: Int) {
            // Each call starts a new screen. The extras are read back only after a successful
            // sign-in, and a missing reason reads as 0.
            val intent = Intent(activity, LogInActivity::class.java)
            intent.putExtra(EXTRA_FROM_SOCIAL, fromSocial)
            intent.putExtra(EXTRA_ROUTER, router)
            intent.putExtra(EXTRA_REASON, reason)
            activity.startActivity(intent)
        }
    }

    /**
     * Doubles as the in-progress flag checked by onClick. It is made visible before any network
     * work and hidden only on failure.
     */
    private lateinit var progressView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in)
        progressView = findViewById<View>(R.id.login_pb)!!
        findViewById<View>(R.id.login_close_iv)!!.setOnClickListener(this)
        findViewById<View>(R.id.login_wechat_tv)!!.setOnClickListener(this)
        findViewById<View>(R.id.login_douyin_tv)!!.setOnClickListener(this)
        // Stays registered for the whole life of the screen, so the Douyin answer (1017) reaches
        // onMessageEvent after the platform's own screen returns.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregisters before the activity goes away, so later 1017 events never reach a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // One sign-in at a time
        if (progressView.visibility == View.VISIBLE) {
            return
        }
        when (v?.id) {
            R.id.login_close_iv -> finish()
            // On "success" the message carries the authorization code. Any other code goes
            // unchanged to onLogInFailed, where only "cancel" gets its own text.
            R.id.login_wechat_tv -> WeChatUtil.login(this, PayCallback2 { code, message ->
                if ("success" == code) {
                    requestWeChatUser(message)
                } else {
                    onLogInFailed(code)
                }
            })
            R.id.login_douyin_tv -> {
                // DouYinEntryActivity gets the answer and posts 1017 with the user
                val request = Authorization.Request()
                request.scope = "user_info"
                request.state = "login"
                request.callerLocalEntry = DouYinEntryActivity::class.java.name
                // When authorize returns false the request never left, so no 1017 will ever come
                // and the failure toast is shown at once.
                if (!DouYinOpenApiFactory.create(this).authorize(request)) {
                    onLogInFailed("error")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>?) {
        // Other event codes share this bus and are ignored here, as is a null event.
        if (event?.code != 1017) {
            return
        }
        // The two fixed strings are matched before the generic String case, so they never reach
        // logIn. Any other string is taken as login JSON, and non-string data is dropped.
        when (val data = event.data) {
            "cancel", "error" -> onLogInFailed(data as String)
            is String -> logIn(data)
        }
    }

    private fun requestWeChatUser(code: String) {
        // Shown first, so taps stay blocked while both requests run.
        progressView.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Both requests block through execute() on the IO dispatcher. Any exception, a network
            // error included, turns the whole result into null.
            val loginJson = withContext(Dispatchers.IO) {
                try {
                    val api = ApiClient.getInstance()
                    val token = api.getAccessToken(WECHAT_TOKEN_URL, WeChatUtil.APP_ID, WECHAT_SECRET, code,
                        "authorization_code").execute().body()
                    // Runs only after the token call has returned, since it needs that call's
                    // access_token and openid.
                    val user = api.getWeChatUser(WECHAT_USER_URL, token?.access_token, token?.openid).execute().body()
                    // A null profile body makes the block yield null, which the caller treats as
                    // failure. Missing profile fields become empty strings and sex becomes -1, so
                    // buildLoginJson never receives null.
                    user?.let {
                        ServerUtil.buildLoginJson("WeChat", it.openid ?: "", it.nickname ?: "", it.headimgurl ?: "",
                            it.province ?: "", it.city ?: "", it.sex ?: -1, it.unionid ?: "")
                    }
                } catch (e: Exception) {
                    AppLog.logMessage("LogIn", e.message)
                    null
                }
            }
            if (loginJson == null) {
                onLogInFailed("error")
            } else {
                // Login type 1 is set only on this WeChat path, before logIn runs.
                ApiConfig.setLoginType(1)
                logIn(loginJson)
            }
        }
    }

    /**
     * loginJson as ServerUtil.buildLoginJson makes it (DouYinEntryActivity builds the same keys).
     */
    private fun logIn(loginJson: String) {
        // Set again here because the Douyin path arrives without having shown it.
        progressView.visibility = View.VISIBLE
        lifecycleScope.launch {
            // A reply that is not a JSON object, or that lacks an int cid, throws into the catch
            // below.
            val result = ServerUtil.reportData2Server("login", loginJson)
            try {
                val loginResult = JSONObject(result)
                val login = JSONObject(loginJson)
                // The same JSON is read twice: as raw keys for openid, unionid, City and Gender
                // (-1 when absent), and through BaseUserInfo for the nickname, stored decoded, and
                // the picture URL.
                val userInfo = Gson().fromJson(loginJson, BaseUserInfo::class.java)
                ApiConfig.setOpenId(login.optString("openid"))
                ApiConfig.setUnionId(login.optString("unionid"))
                ApiConfig.setCity(login.optString("City"))
                ApiConfig.setGender(login.optInt("Gender", -1))
                ApiConfig.setNickname(ServerUtil.decodeParam(userInfo.nickName))
                ApiConfig.setAvatarUrl(userInfo.profileUrl)
                // The cid comes before the restore: the user values are pushed under it
                ApiConfig.setCid(loginResult.getInt("cid"))
                ApiConfig.setLoginState(1)
                ReportUtil.uploadAndRestoreData(loginResult)
            } catch (e: Exception) {
                // "error" from the server lands here too
                AppLog.logMessage("LogIn", e.message)
                onLogInFailed("error")
                return@launch
            }
            // Posted only after the restore has returned, so listeners already see the new cid and
            // the restored values.
            EventBus.getDefault().post(MessageEvent<Any>(1014))
            EventBus.getDefault().post(MessageEvent<Any>(1012))
            // The router and reason come from start(); a null router is passed on unchanged.
            if (intent.getBooleanExtra(EXTRA_FROM_SOCIAL, false)) {
                EventBus.getDefault().post(MessageEvent<Any>(1023,
                    SocialEventBean(intent.getStringExtra(EXTRA_ROUTER), intent.getIntExtra(EXTRA_REASON, 0))))
            }
            AppUtils.showShortToast(R.string.login_success)
            // The progress view is left visible because the screen is closing.
            finish()
        }
    }

    private fun onLogInFailed(code: String) {
        // Hiding the view re-enables taps, so the user can try again.
        progressView.visibility = View.GONE
        // Only "cancel" gets the cancel text; "error" and every other code share the failure text.
        AppUtils.showShortToast(if ("cancel" == code) R.string.login_cancel else R.string.login_failed)
    }
}
