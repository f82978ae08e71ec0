/*
 * Replaces the single-object parse with a list parse: the content is decoded with elementType as
 * the full Gson type and passed to deliverList, while the inherited deliver does nothing. A null
 * elementType, empty content or a parse failure reports onError with code 200001 and
 * ErrorResponse.protocol.
 */
package com.zaltatro.fanxing.pro.http;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description: 处理解析接口返回的集合数据
 */
public abstract class ListResultListener<T> extends ResultListener<T> {

    protected Type elementType;

    public ListResultListener(Class<T> clazz, Type elementType) {
        super(clazz);
        this.elementType = elementType;
    }

    public abstract void deliverList(List<T> list);

    @Override
    public void parseResponse(String content, long lastModified) {
        List<T> list = null;
        if (elementType != null) {
            list = JsonUtils.fromJsonList(content, elementType);
        }
        if (list != null) {
            deliverList(list);
        } else {
            onError(200001, "解析出错 ", ErrorResponse.protocol);
        }

    }

    @Override
    public void deliver(T t, long lastModified) {
    }
}
