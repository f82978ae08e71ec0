/*
 * Retrofit converter factory that turns a recommend-card JSON response into
 * RecommendSongCardResult. It reads status, error_code and data, and for card 7 shortens the text
 * inside 《》 in the title. It then parses song_list with SongParser, dropping any song that fails
 * to parse. Any exception while parsing the JSON produces a result with status 0 and error code
 * 1111.
 */
package com.zaltatro.hw.biz.repo.recommend

import android.text.TextPaint
import android.text.TextUtils
import com.zaltatro.android.common.entity.KGSong
import com.zaltatro.android.recommend.SongParser
import com.zaltatro.common.settings.AudioSettingsPreferences
import com.zaltatro.common.utils.DisplayUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * The converter ignores type and annotations, so it handles every response body of the Retrofit
 * instance it is added to.
 */
class RecommendSongCardConverterFactory(val cardId:Int) : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return Converter<ResponseBody, RecommendSongCardResult?> {
            // Reads the whole body outside the try, so an I/O failure propagates instead of
            // producing the 1111 result.
            val jsonStr = it.string()
            try {
                val json  = JSONObject(jsonStr)
                // optInt returns 0 for missing keys, so a response without status is treated as a
                // failure.
                val status = json.optInt("status")
                val errorCode = json.optInt("error_code")
                val data = json.optJSONObject("data")
                if(status == 1 && data != null ){
                    var title = data.optString("rec_desc")
                    if(cardId == 7){//截断《》中的歌名
                        if(title.isNotEmpty() && title.contains("《") && title.contains("》")){
                            // Example: for "听《晴天》吧", start is 1 and end is 4. subTitle is "《晴天",
                            // which keeps the opening bracket but not the closing one. head is "听"
                            // and tail is "》吧".
                            var start = 0
                            for (i in 0 until title.length){
                                if(title[i] == '《' ){
                                    start = i
                                    break
                                }
                            }
                            var end = 0
                            for(i in (title.length-1) downTo 0){
                                if(title[i] == '》'){
                                    end = i
                                    break
                                }
                            }
                            // If the last 》 comes before the first 《, substring throws and the
                            // catch returns the 1111 result.
                            val subTitle =  title.substring(start, end)
                            // Shortens the text to fit 50 dp, measured with a default TextPaint,
                            // ending in an ellipsis.
                            val ellipsize =
                                TextUtils.ellipsize(subTitle, TextPaint(), DisplayUtils.dp2px(50F).toFloat(), TextUtils.TruncateAt.END) as String
                            val head = title.substring(0, start)
                            val tail = title.substring(end)
                            title = "$head$ellipsize$tail"
                        }
                    }
                    val nickName = data.optString("rec_user_nickname")
                    val songs = data.optJSONArray("song_list")

                    // A missing or empty song_list gives a null songList rather than an empty
                    // list.
                    if(songs != null && songs.length() > 0){
                        val count = songs.length()
                        val list = ArrayList<KGSong>()
                        for(i in 0 until count){
                            // getJSONObject throws if an element is not an object, which turns the
                            // whole response into the 1111 result.
                            val one = songs.getJSONObject(i)
                            val kgSing = SongParser.parseSong(one, true,"", true,
                                400, DisplayUtils.currentTimeMillis(), AudioSettingsPreferences.getInstance().isEnablePersonFm)
                            if(kgSing != null){
                                list.add(kgSing)
                            }
                        }
                        return@Converter  RecommendSongCardResult(status, errorCode, title, nickName, list)
                    }else{
                        return@Converter  RecommendSongCardResult(status, errorCode, title, nickName, null)
                    }
                }
                // Reached when status is not 1 or data is absent; the title and nickname become
                // empty strings.
                return@Converter RecommendSongCardResult(status, errorCode, "", "", null)
            }catch (e:Exception){

            }
            //解析异常
            return@Converter RecommendSongCardResult(0, 1111, null ,null, null)
        }
    }
}
