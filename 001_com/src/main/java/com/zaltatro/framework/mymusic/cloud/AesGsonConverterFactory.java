/*
 * Retrofit converter factory whose requests are written as plain UTF-8 JSON by Gson, while each
 * response body is decrypted with RequestEncryptor using the AES key and IV given at creation and
 * handed back as a String. The factory passes its Gson and key pair to a new converter for every
 * call site. A failed or empty decryption yields null rather than an exception.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class AesGsonConverterFactory extends Converter.Factory {
  public static AesGsonConverterFactory create(String aesKey, String aesIv) {
    return createWithGson(new Gson(), aesKey, aesIv);
  }

  /**
   * Rejects a null Gson up front; the key and IV are stored without checks and only used when a
   * response is decrypted.
   */
  public static AesGsonConverterFactory createWithGson(Gson gson, String aesKey, String aesIv) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new AesGsonConverterFactory(gson, aesKey, aesIv);
  }

  private final Gson gson;

  private String key;

  private String iv;

  private AesGsonConverterFactory(Gson gson, String key, String iv) {
    this.gson = gson;
    this.key = key;
    this.iv = iv;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Whatever return type is declared, the converter built here yields the decrypted text as a
    // String.
    TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
    return new AesGsonResponseBodyConverter<>(adapter, key, iv);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  private static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
      this.gson = gson;
      this.adapter = adapter;
    }

    @Override
    public RequestBody convert(@NonNull T value) throws IOException {
      okio.Buffer buffer = new okio.Buffer();
      // Writes through an OutputStreamWriter into an in-memory okio Buffer, so no intermediate
      // String of the JSON is built.
      OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
      JsonWriter jsonWriter = gson.newJsonWriter(writer);
      adapter.write(jsonWriter, value);
      // Closing flushes the writer's buffered characters into the Buffer; reading before this
      // could return an incomplete body.
      jsonWriter.close();

      return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }
  }

  private static class AesGsonResponseBodyConverter<T> implements Converter<ResponseBody, String> {

    private final TypeAdapter<String> adapter;
    private String key;
    private String iv;

    AesGsonResponseBodyConverter(TypeAdapter<String> adapter, String key, String iv) {
      this.adapter = adapter;
      this.key = key;
      this.iv = iv;
    }

    @Override
    public String convert(@NonNull ResponseBody value) {
      String result = null;
      try {
        // Reads the whole body into memory before decrypting.
        String str = RequestEncryptor.decrypt(value.bytes(), "utf-8", key, iv);
        if (DebugLog.DEBUG) {
          DebugLog.log("tester_aes", "aes gson converter decode str : " + str);
        }
        if (!TextUtils.isEmpty(str)) {
          result = str;
        }
      } catch (Exception e) {
        if (DebugLog.DEBUG) {
          DebugLog.log("dev", "convert response body by aes and gson fail with " + e.toString());
        }
      } finally {
        // Runs on success and failure alike, so the response body is always released.
        value.close();
      }
      return result;
    }
  }
}
