package android.app;

import android.content.Context;

/**
 * The fetcher for ContextImpl's own service map, which Android 5.x (API 21-22) keeps in place of
 * SystemServiceRegistry. Its base, ContextImpl.ServiceFetcher, is not in the Android this app builds
 * against, and an object of another type in that map would break every later lookup of the name, so
 * the constructor refuses and inject() leaves the map as it was. On this Android (API 23 and later)
 * inject() takes the SystemServiceRegistry path and uses CachedServiceFetcherKGImpl.
 */
public abstract class ServiceFetcherKGImpl {

    public ServiceFetcherKGImpl(Object fetcher) throws Throwable {
        throw new UnsupportedOperationException("ContextImpl.ServiceFetcher is not in this Android: " + fetcher);
    }

    public abstract Object createServiceImpl(Context application, Context local);
}
