package com.tencent.qmethod.monitor.ext.download.web

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.tencent.qmethod.monitor.ext.download.Reporter
import com.tencent.qmethod.pandoraex.core.PLog

import kotlin.jvm.JvmStatic

object WebElementChecker {

    // Scans the page text for app info fields (name, version, developer, operator, privacy, permissions)
    // and reports the result by pointing a hidden iframe at a downloadmonitor://elementCheck URL.
    private const val JS_CMD =
        "javascript:!function(){var n,t=function(){return t=Object.assign||function(n){for(var t,e=1,a=arguments.length;e<a;e++){for(var r in t=arguments[e]){Object.prototype.hasOwnProperty.call(t,r)&&(n[r]=t[r])}}return n},t.apply(this,arguments)};!function(n){n[n.HasAllInfo=0]=\"HasAllInfo\",n[n.HasNoInfo=1]=\"HasNoInfo\",n[n.HasPartialInfo=2]=\"HasPartialInfo\"}(n||(n={}));var e;function a(t){var e=Object.values(t);return e.length>=5?n.HasAllInfo:e.length>0?n.HasPartialInfo:n.HasNoInfo}var r={name:/(应用名称|应用(?=[:：]))[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi,version:/(版本号|版本(?=[:：]))[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi,developer:/(开发商|开发者)[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi,game:/(运营商)[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi,privacy:/(隐私政策)[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi,authority:/(权限详情|应用权限)[:：]?[\\s\\b\\t]*([\\w\\-.0-9a-zA-Z\\u4e00-\\u9fa5]*)?(?:\\s|\\b|\\t|\\n|\$)*?/gi};var o=0,u=Date.now()+5000,i=null,c=!1;var s,l,f,v;function b(n){n&&n.disconnect()}function d(){o+=1}s=function(){var n=document.body.textContent||document.body.innerText||\"\",e=Object.values(r).map((function(t){return function(n){var t=n.documentText,e=n.reg,a={},r=e.exec(t);if(!r){return{}}var o=r[1],u=r[2];return o&&(a[o]=u||\"\"),a}({documentText:n,reg:t})})).reduce((function(n,e){return t(t({},n),e)}));return e},l=document.body,f=function(n){e||((e=document.createElement(\"iframe\")).style.display=\"none\",document.body.appendChild(e)),e.src=\"downloadmonitor://elementCheck/1?checkResult=\".concat(a(n),\"&resultJson=\").concat(JSON.stringify(n))},v=function(n){if(MutationObserver){var t=new MutationObserver(d);return t.observe(n,{attributes:!1,characterData:!1,childList:!0,subtree:!0}),o+=1,t}return setTimeout((function(){d()}),1000),null}(l),i=setInterval((function(){if(c){i&&(clearInterval(i),b(v))}else{if(Date.now()>=u&&(clearInterval(i),b(v),c=!0,f({})),o){o=0;var t=s(),e=a(t);return e===n.HasAllInfo||e===n.HasPartialInfo?(clearInterval(i),b(v),c=!0,void f(t)):void 0}}}),300)}();"

    /**
     * Loading a javascript: URL runs the script in the current page. After DOM child changes it
     * re-scans on a 300 ms timer, and after 5 seconds it stops and sends an empty result. It reads
     * document.body, so the page body must already exist.
     */
    @JvmStatic
    fun injectJSMonitor(webView: WebView) {
        webView.loadUrl(JS_CMD)
    }

    @JvmStatic
    fun checkAndHandlePrivacyJsb(webView: WebView, url: String, callback: WebElementCheckCallback): Boolean {
        // Only URLs with the exact prefix the script builds are claimed here. True means the URL
        // was consumed, and false leaves it to normal loading.
        if (url.startsWith("downloadmonitor://elementCheck/1?")) {
            dealWithCheckResult(webView, url, callback)
            return true
        }
        return false
    }

    private fun dealWithCheckResult(webView: WebView, url: String, callback: WebElementCheckCallback) {
        val uri = Uri.parse(url)
        // A URL without checkResult is dropped, and the callback is not called.
        val checkResult = uri.getQueryParameter("checkResult") ?: return
        if (!TextUtils.isEmpty(checkResult)) {
            val result = checkResult.toInt()
            // The script sends 0 when at least five fields matched, 2 when some matched and 1 when
            // none did. Partial and none both reach the callback as 1, so checkResult=2 gives
            // onCheckResult(1).
            if (result == 0) {
                callback.onCheckResult(0)
            } else {
                callback.onCheckResult(1)
            }
            // The string template turns a null webView.url into the text "null".
            val urlStr = "${webView.url}"
            // The callback has already been notified by this point. Reporter only decides whether
            // the result is also reported.
            if (!Reporter.canReport(urlStr, url)) {
                return
            }
            // Errors from reporting or from the callback getters are logged, so this method still
            // returns normally.
            try {
                Reporter.report(webView, urlStr,
                        callback.getApkDownloadUrl(), url, callback.hasDownloadBtn(), callback.getWebCapture())
            } catch (error: Throwable) {
                PLog.e("WebElementChecker", "dealWithCheckResult error", error)
            }
        }
    }

    /**
     * Returns the script text without running it.
     */
    fun getJSCmd(): String {
        return JS_CMD
    }
}
