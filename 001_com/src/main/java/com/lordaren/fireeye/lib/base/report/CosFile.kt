/*
 * Pairs a local file path with the BizDomain it is reported under.
 */
package com.lordaren.fireeye.lib.base.report

import com.lordaren.fireeye.lib.base.cosupload.BizDomain

data class CosFile(
    val bizDomain: BizDomain,
    val filePath: String
)
