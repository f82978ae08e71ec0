package com.lordaren.fireeye.lib.base.cosupload

/** What a big file uploaded beside a report holds. */
enum class BizDomain {
    MEMORY_DUMP, Leak, OOM
}
