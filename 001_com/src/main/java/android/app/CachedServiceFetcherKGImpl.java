package android.app;

/**
 * Empty class with no members; nothing here is called or overridden.
 */
public class CachedServiceFetcherKGImpl  {

}
