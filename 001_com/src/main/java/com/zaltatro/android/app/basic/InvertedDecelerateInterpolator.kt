package com.zaltatro.android.app.basic

/**
 * 倒置减速插值器
 * 第一个阶段变化快，第二个阶段变化慢
 */
class InvertedDecelerateInterpolator : AlphaInterpolator {
    /**
     * This equals (1 - x)²: 1 at 0, 0.25 at 0.5, 0 at 1.
     */
    override fun interpolate(input: Float): Float {
        // 1 - (-1f * x² + 2f * x)
        return 1 - (-1f * input * input + 2f * input)
    }
}
