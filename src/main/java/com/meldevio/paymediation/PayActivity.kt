/*
 * Shows a bottom popup with WeChat, Alipay and close buttons, and sends the chosen payment to
 * WeChatUtil or AliPayUtil using the user id, price, content and url read from the launching
 * intent. onCreate builds the popup and wires its buttons, but the popup is only shown from
 * onWindowFocusChanged, once the window has focus and the activity is not finishing. Every
 * dismissal, whether from a payment result, the close button or a key press, goes through one
 * dismiss listener that finishes the activity 250 ms later. The paying flag ignores further clicks
 * until a payment callback clears it.
 */
package com.meldevio.paymediation

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import alipay.AliPayUtil
import com.meldevio.WeChatUtil
import report.PayReporter
import pay.wechat.PayCallback

/**
 * 支付的中间层 Activity
 *
 * 支持的支付方式有：微信支付、支付宝支付
 */
class PayActivity: Activity(), View.OnClickListener {
    /**
     * Created in onCreate and nulled in onDestroy; every use goes through ?., so calls made after
     * destroy do nothing.
     */
    private var payPopup: PopupWindow? = null

    /**
     * Set by any click and cleared only inside the two payment result callbacks.
     */
    private var paying: Boolean = false

    /**
     * These defaults are overwritten in onCreate from the intent extras.
     */
    private var userId = ""
    private var price = 100.0
    private var content = ""
    private var url = ""
    
    /**
     * Bound to the main looper so the delayed finish runs on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * 判断是否有 Navigation Bar
     * @return true 存在
     */
    private fun hasNavigationBar(activity: Activity): Boolean {
        // Compares the full display height with the app-usable height, and treats any positive gap
        // as a navigation bar, e.g. 2340 against 2214 gives true.
        val windowManager = activity.windowManager
        val d = windowManager.defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        d.getRealMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        return realHeight - displayHeight > 0
    }

    /**
     * Returns the framework navigation_bar_height dimension in pixels only when that resource
     * exists (id > 0) and a bar is detected; otherwise it returns 0.
     */
    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        val resourceId: Int = resources.getIdentifier("navigation_bar_height",
            "dimen", "android")
        val height: Int
        if (resourceId > 0 && hasNavigationBar(activity)) {
            height = resources.getDimensionPixelSize(resourceId)
        } else {
            height = 0
        }
        return height
    }

    override fun onClick(v: View?) {
        if (paying) {
            return
        }

        // Set before dispatching, so taps during a pending SDK call are dropped.
        paying = true

        when (v?.id) {
            R.id.pay_ali -> { // 支付宝
                AliPayUtil.pay(this, userId, price.toString(), content,
                    object : AliPayUtil.PayResultCallback {
                        override fun onResult(statusCode: Int) {
                            // Any status except 6001 dismisses the popup and so finishes the
                            // activity; on 6001 the popup stays and paying is reset, so the user
                            // can choose again.
                            if (statusCode != 6001) {
                                payPopup?.dismiss()
                            }
                            // Every status is reported, including the one that keeps the popup
                            // open.
                            PayReporter.report(PayType.ALIPAY, statusCode)
                            paying = false
                        }
                    })
            }
            R.id.pay_wechat -> { // 微信支付
                // The progress bar is used only for WeChat and is hidden again in its callback.
                findViewById<ProgressBar>(R.id.pay_pb).visibility = View.VISIBLE
                WeChatUtil.pay(this, userId, content, price, url, object : PayCallback {
                    override fun onResult(statusCode: Int) {
                        findViewById<ProgressBar>(R.id.pay_pb).visibility = View.GONE
                        // Same rule as Alipay, with -2 as the status that keeps the popup open.
                        if (statusCode != -2) {
                            payPopup?.dismiss()
                        }
                        PayReporter.report(PayType.WECHAT, statusCode)
                        paying = false
                    }
                })
            }
            // No SDK call here; the dismiss listener finishes the activity.
            R.id.pay_close -> { // 关闭支付页面
                findViewById<ProgressBar>(R.id.pay_pb).visibility = View.GONE
                payPopup?.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        // Inflated with no parent, so the popup's size comes from the MATCH_PARENT width and
        // WRAP_CONTENT height passed below.
        val contentView = LayoutInflater.from(this).inflate(R.layout.pay_pay_way, null)
        payPopup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        payPopup?.animationStyle = R.style.pay_anim_popupWindow
        payPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Waits 250 ms, then finishes with no enter animation and pay_alpha_out as the
                // exit animation.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        this@PayActivity.finish()
                        this@PayActivity.overridePendingTransition(0, R.anim.pay_alpha_out)
                    }
                }, 250)
            }
        })

        userId = intent.getStringExtra("user_id")
        price = intent.getDoubleExtra("price", 100.0)
        // Only content falls back to an empty string when its extra is missing.
        content = intent.getStringExtra("content") ?: ""
        url = intent.getStringExtra("url")

        // The buttons live in the popup's content view, so they are looked up there and not in the
        // activity layout.
        contentView.findViewById<View>(R.id.pay_wechat).setOnClickListener(this)
        contentView.findViewById<View>(R.id.pay_ali).setOnClickListener(this)
        contentView.findViewById<View>(R.id.pay_close).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        payPopup = null
    }

    /**
     * While the popup is showing, any key is consumed and dismisses it, which finishes the
     * activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (payPopup?.isShowing == true) {
            payPopup?.dismiss()

            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus && !isDestroyed && !isFinishing) {
            // Shows the popup only if it exists and is not already showing.
            if (payPopup?.isShowing == false) {
                try {
                    // Anchored to pay_rl at the bottom with no offset; any exception is swallowed,
                    // which leaves the popup hidden.
                    payPopup?.showAtLocation(findViewById<RelativeLayout>(R.id.pay_rl), Gravity.BOTTOM,
                        0, 0)
                } catch (e: Exception) { }
            }
        }
    }
}
