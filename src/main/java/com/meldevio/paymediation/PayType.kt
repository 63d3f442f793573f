package com.meldevio.paymediation

/**
 * 支付类型
 * @param string 中文含义
 */
enum class PayType(val string: String) {
    WECHAT("微信"), // 微信支付
    ALIPAY("支付宝"), // 支付宝支付
    UNIONPAY("银联") // 银联支付
}
