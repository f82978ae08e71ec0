/*
 * Holds optional crash and performance ids, both null unless set.
 */
package com.lordaren.fireeye.lib.base.report

class Extra (
    var crashId: String? = null,
    var perfId: String? = null
)
