package com.zaltatro.framework.libcommon;

/**
 * Takes the raw body of a request that RequestManager ran, then fills a result from it.
 */
public interface ResponseHandler<T> {

    /** Keeps the raw body of the answer. */
    void setResponseData(byte[] data);

    /** Fills t from the body kept by setResponseData; leaves t as it is when there is none. */
    void parseResponse(T t);
}
