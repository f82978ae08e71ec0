/*
 * An IOException for a failed read of a path, with the message "read <path> failed", an optional
 * detail and an optional cause.
 */
package com.tencent.tmachine.trace.cpu

import java.io.IOException

class PseudoReadException : IOException {
    constructor(path: String, message: String, e: Exception?)
            : super("read $path failed, $message", e)

    constructor(path: String, e: Exception?)
            : super("read $path failed", e)

    constructor(path: String)
            : super("read $path failed")
}
