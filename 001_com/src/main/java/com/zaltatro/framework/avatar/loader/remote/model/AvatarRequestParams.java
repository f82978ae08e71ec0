package com.zaltatro.framework.avatar.loader.remote.model;

import org.json.JSONObject;

/**
 * One avatar request as AvatarRequester builds it and AvatarRequestExecutor runs it.
 */
public class AvatarRequestParams {

    /** The request body. */
    public JSONObject params;

    /** Author-only queries send tracking tasks for the result. */
    public boolean track;

    /** Whether the response handler may use its cache (the query's own setting). */
    public boolean allowCache;

    /** Zero or less keeps the executor's default. */
    public int retryCount;
}
