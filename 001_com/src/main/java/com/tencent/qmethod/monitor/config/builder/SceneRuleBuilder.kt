/*
 * Collects per-page scene rules for one module and its API set, then turns them into ConfigRule
 * entries on submit. Callers chain withPage or one of its preset wrappers, and each call records
 * pages in the builder's shared pages collection along with the optional general rule,
 * high-frequency, silence and cache-time settings keyed by page. submitRule must come last: it
 * runs the base submission, requires at least one page, then emits one ConfigRule per page for
 * each API (or per page once when there are no APIs) through addOrUpdateConfigRule and returns the
 * same ruleConfig.
 */
package com.tencent.qmethod.monitor.config.builder

import com.tencent.qmethod.monitor.base.exception.UpdateRuleException
import com.tencent.qmethod.monitor.config.CacheTime
import com.tencent.qmethod.monitor.config.GeneralRule
import com.tencent.qmethod.monitor.config.HighFrequency
import com.tencent.qmethod.monitor.config.RuleConfig
import com.tencent.qmethod.monitor.config.Silence
import com.tencent.qmethod.monitor.config.bean.ConfigRule

/**
 * Builder for page-scoped rules. Every public with* method funnels into withPage, so page
 * validation and map filling live in one place. The short preset overloads fix HighFrequency.HIGH
 * and Silence.FIVE_SECOND. The longer ones let the caller pass their own values, and some also
 * take a cacheTime. Pages are always passed as the named argument pages = page, because vararg
 * pages is not the last parameter of withPage.
 */
class SceneRuleBuilder(
    ruleConfig: RuleConfig,
    module: String,
    apis: MutableSet<String>
) : BaseRuleBuilder(ruleConfig, module, apis) {

    /**
     * 添加页面，支持添加多个
     * @param generalRule 通用配置
     * @param highFrequency 高频
     * @param silence 静默
     * @param pages 页面名
     * @param cacheTime 缓存时长
     */
    fun withPage(
        generalRule: GeneralRule? = null,
        highFrequency: HighFrequency? = null,
        silence: Silence? = null,
        vararg pages: String,
        cacheTime: CacheTime? = null
    ): SceneRuleBuilder {
        // An empty vararg is rejected up front, so a chained call can never silently add nothing;
        // the same EMPTY_PAGE failure is raised again at submit if no call added any page.
        if (pages.isEmpty()) {
            throw UpdateRuleException(UpdateRuleException.UpdateRuleFailType.EMPTY_PAGE)
        }
        // Pages are processed in argument order and each is recorded before the next is checked.
        // With pages ("A", "B", "A"), "A" and "B" are added and their settings stored, then the
        // second "A" throws REPEAT_PAGE. "A" and "B" stay registered even though the call failed.
        for (page in pages) {
            // Duplicates are checked against every page added by earlier calls as well as this
            // one. A page therefore belongs to exactly one scene, and a second preset cannot
            // overwrite its settings.
            if (this.pages.contains(page)) {
                throw UpdateRuleException(UpdateRuleException.UpdateRuleFailType.REPEAT_PAGE, page)
            }
            this.pages.add(page)
            // Each null setting is skipped rather than stored, so that page has no entry in the
            // corresponding map. Later, generalSceneRule looks it up and passes null into the
            // ConfigRule for that field. The same setting objects are shared by every page in this
            // call.
            generalRule?.let {
                rules[page] = it
            }
            highFrequency?.let {
                highFrequencies[page] = it
            }
            silence?.let {
                silences[page] = it
            }
            cacheTime?.let {
                cacheTimes[page] = it
            }
        }
        return this
    }


    /**
     * 前台运行：拦截，不缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontBanPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_BAN, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：拦截，不缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontBanPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_BAN, highFrequency, silence, pages = page)

    /**
     * 前台运行：拦截，缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontCachePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_CACHE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：拦截，缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontCachePages(
        highFrequency: HighFrequency,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_CACHE, highFrequency, silence, pages = page)

    /**
     * 前台运行：拦截，缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontCachePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_CACHE, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontNormalPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_NORMAL, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontNormalPages(
        highFrequency: HighFrequency,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder =
        this.withPage(GeneralRule.BACK_BAN_AND_FRONT_NORMAL, highFrequency, silence, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontNormalPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_NORMAL, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontNormalPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_NORMAL, highFrequency, silence, pages = page)

    /**
     * 前台运行：仅读缓存
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontCacheOnlyPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE_ONLY, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：仅读缓存
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontCacheOnlyPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE_ONLY, highFrequency, silence, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontCachePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontCachePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE, highFrequency, silence, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontCachePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontNormalPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_NORMAL, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontNormalPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_NORMAL, highFrequency, silence, pages = page)

    /**
     * 前台运行：正常
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontNormalPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_NORMAL, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontCachePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_CACHE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontCachePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_CACHE, highFrequency, silence, pages = page)

    /**
     * 前台运行：优先缓存，不存在后读源
     * 后台运行：优先缓存，不存在后读源
     */
    fun withBackCacheAndFrontCachePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_AND_FRONT_CACHE, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：停用缓存，仅写入缓存
     */
    fun withBackStorageAndFrontStoragePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_STORAGE_AND_FRONT_STORAGE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：停用缓存，仅写入缓存
     */
    fun withBackStorageAndFrontStoragePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_STORAGE_AND_FRONT_STORAGE, highFrequency, silence, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：停用缓存，仅写入缓存
     */
    fun withBackStorageAndFrontStoragePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_STORAGE_AND_FRONT_STORAGE, highFrequency, silence, cacheTime = cacheTime, pages = page)


    /**
     * 无特殊要求，正常配置
     */
    fun withBackNormalAndFrontNormalPages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_NORMAL_AND_FRONT_NORMAL, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 无特殊要求，正常配置
     */
    fun withBackNormalAndFrontNormalPages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_NORMAL_AND_FRONT_NORMAL, highFrequency, silence, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontStoragePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_STORAGE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontStoragePages(
        highFrequency: HighFrequency,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_STORAGE, highFrequency, silence, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：拦截，不缓存
     */
    fun withBackBanAndFrontStoragePages(
        highFrequency: HighFrequency = HighFrequency.HIGH,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_BAN_AND_FRONT_STORAGE, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontStoragePages(
        vararg page: String
    ): SceneRuleBuilder = this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_STORAGE, HighFrequency.HIGH, Silence.FIVE_SECOND, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontStoragePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        vararg page: String
    ): SceneRuleBuilder =
        this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_STORAGE, highFrequency, silence, pages = page)

    /**
     * 前台运行：停用缓存，仅写入缓存
     * 后台运行：仅读缓存
     */
    fun withBackCacheOnlyAndFrontStoragePages(
        highFrequency: HighFrequency?,
        silence: Silence?,
        cacheTime: CacheTime,
        vararg page: String
    ): SceneRuleBuilder =
        this.withPage(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_STORAGE, highFrequency, silence, cacheTime = cacheTime, pages = page)

    /**
     * 高频页面，关注点：高频上报
     */
    fun withHighFrequencyPage(
        highFrequency: HighFrequency,
        vararg page: String
    ): SceneRuleBuilder =
        this.withPage(GeneralRule.BACK_NORMAL_AND_FRONT_NORMAL, highFrequency, null, pages = page)

    /**
     * 静默页面，关注点：静默上报
     */
    fun withSilencePage(
        silence: Silence,
        vararg page: String
    ): SceneRuleBuilder =
        this.withPage(GeneralRule.BACK_NORMAL_AND_FRONT_NORMAL, null, silence, pages = page)


    /**
     * Finalizes the builder and returns the shared ruleConfig, now holding the generated page
     * rules. It throws UpdateRuleException with EMPTY_PAGE if withPage never recorded a page.
     */
    override fun submitRule(): RuleConfig {
        // The base class's submission runs first. The page check and rule generation below happen
        // only after it returns without throwing.
        super.submitRule()
        // The page check runs before any ConfigRule is generated, so an empty builder fails
        // without adding page rules to ruleConfig.
        checkPageParams()
        // 需要加载的只有配置了页面参数的
        generalSceneRule()
        return ruleConfig
    }

    /**
     * Expands the recorded pages across the API set. Example: apis {"x", "y"} with pages {"P1",
     * "P2"} yields four ConfigRules: (x,P1), (x,P2), (y,P1), (y,P2). With no APIs and the same
     * pages, it yields two.
     */
    private fun generalSceneRule() {
        // With an empty API set, the pages are still emitted once, using an empty api string,
        // instead of producing no rules at all.
        if (apis.isEmpty()) {
            generalSceneRule("")
        } else {
            // Each API gets its own full pass over all pages, so the number of rules generated is
            // the API count times the page count.
            apis.forEach { generalSceneRule(it) }
        }
    }

    /**
     * Builds one ConfigRule per recorded page for the given api and hands each to
     * addOrUpdateConfigRule. Whether an existing rule is replaced or a new one added is decided
     * there, not here.
     */
    private fun generalSceneRule(api: String) {
        // Settings are read from the per-page maps at submit time. This means every withPage call
        // made before submitRule is reflected, and pages that were given null settings produce
        // null fields.
        pages.forEach { page ->
            addOrUpdateConfigRule(
                ConfigRule(
                    module,
                    api,
                    page,
                    rules[page],
                    highFrequencies[page],
                    silences[page],
                    cacheTimes[page]
                )
            )
        }
    }

    /**
     * Guard used only by submitRule. It throws EMPTY_PAGE when no withPage call has recorded a
     * page.
     */
    private fun checkPageParams() {
        if (pages.isEmpty()) {
            throw UpdateRuleException(UpdateRuleException.UpdateRuleFailType.EMPTY_PAGE)
        }
    }
}
