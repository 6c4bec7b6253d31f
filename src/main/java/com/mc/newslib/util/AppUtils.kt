/*
 * Opens the user agreement and privacy pages in WebActivity. Each URL carries the app name from
 * SystemUtils and the product string resource as query values.
 */
package com.mc.newslib.util

import android.content.Context
import com.mc.newslib.R
import com.mc.newslib.activity.WebActivity

fun goUserAgreement(context: Context) {
    WebActivity.launch(
        context,
        "https://share.example/pages/protocol.html?_product=${SystemUtils.getAppName()}&appName=${context.getString(R.string.product)}",
        "用户协议"
    )
}

fun goPrivatePolicy(context: Context) {
    WebActivity.launch(
        context,
        "https://share.example/pages/privacy.html?_product=${SystemUtils.getAppName()}&appName=${context.getString(R.string.product)}",
        "隐私政策"
    )
}
