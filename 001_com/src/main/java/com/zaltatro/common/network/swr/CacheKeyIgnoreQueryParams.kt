/*
 * Runtime-retained function annotation that carries a list of query parameter names.
 */
package com.zaltatro.common.network.swr

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CacheKeyIgnoreQueryParams(vararg val names: String)
