/*
 * Turns shop web links into app URIs. buildTaobaoUrl encodes the whole link as one parameter.
 * buildJdUrl takes the product id from the path and places it in a URL-encoded JSON params value.
 */
package com.zaltatro.hw.app.fragment.listenslide.shop;

import android.text.TextUtils;

import com.zaltatro.common.utils.UrlEncodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShopUrlBuilder {


   public static String buildTaobaoUrl(String url){
       String u = UrlEncodeUtils.urlEncode(url);
       // The whole link is URL-encoded so its own query characters stay inside the h5Url
       // parameter.
       return "tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&h5Url="+u;
   }


   public static String buildJdUrl(String url){

       String skuid = extractJdSkuId(url);
       if (TextUtils.isEmpty(skuid)){
           return null;
       }
       String jdParam = String.format("{\"sourceValue\":\"0_productDetail_97\",\"des\":\"productDetail\",\"skuId\":\"%s\",\"category\":\"jump\",\"sourceType\":\"PCUBE_CHANNEL\"}",skuid);
       try {
           // The whole JSON text is encoded as a single query value; UTF-8 is always supported in
           // Java, so the catch branch is not reached in practice.
           String encodeParam = URLEncoder.encode(jdParam, "UTF-8");
           return "openapp.jdmobile://virtual?params="+encodeParam;
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       return null;
   }

    private static String extractJdSkuId(String url) {
       String head = ".jd.com/product/";
       String tail = ".html";
        // Uses the first match of each marker. A link without the head or the tail, or with either
        // one at index 0, gives null.
        int headIndex = url.indexOf(head);
        int tailIndex = url.indexOf(tail);
       String skuid = null;
        if (headIndex<=0||tailIndex<=0){
            return skuid;
        }
        skuid = url.substring(headIndex+head.length(),tailIndex);
        return skuid;
    }

}
