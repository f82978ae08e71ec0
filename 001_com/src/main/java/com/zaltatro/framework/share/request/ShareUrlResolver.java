package com.zaltatro.framework.share.request;

import com.zaltatro.framework.share.protocol.ShareFetcher;

/**
 * Resolves a song's share link into its short link. The hash names the song: code 2 means the
 * service has no shareable song under it (callers then retry with an album-matched local song),
 * codes 1 and 3 a network problem, code 0 a short link in url.
 */
public class ShareUrlResolver {

    public static class ResolveResult {
        public int code;
        public String url;
    }

    public ResolveResult resolve(String url, String hash) {
        ShareFetcher.FetchResult fetched = ShareFetcher.shorten(url, hash);
        ResolveResult result = new ResolveResult();
        result.code = fetched.code;
        result.url = fetched.url;
        return result;
    }
}
