package android.app;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * A SystemServiceRegistry fetcher that stands in the registry's map in place of another cached
 * fetcher: it takes over that fetcher's slot in each context's service cache (contexts made before
 * the swap hold caches sized for the old fetchers only) and builds its service through
 * createServiceImpl, from the application context and the asking context's outer context.
 */
public abstract class CachedServiceFetcherKGImpl extends SystemServiceRegistry.CachedServiceFetcher<Object> {

    public CachedServiceFetcherKGImpl(Object fetcher) throws Throwable {
        Field cacheIndex = SystemServiceRegistry.CachedServiceFetcher.class.getDeclaredField("mCacheIndex");
        cacheIndex.setAccessible(true);
        cacheIndex.setInt(this, cacheIndex.getInt((SystemServiceRegistry.CachedServiceFetcher<?>) fetcher));
    }

    @Override
    public Object createService(ContextImpl ctx) {
        return createServiceImpl(ctx.getApplicationContext(), ctx.getOuterContext());
    }

    public abstract Object createServiceImpl(Context application, Context local);
}
