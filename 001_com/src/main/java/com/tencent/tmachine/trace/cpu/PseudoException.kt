/*
 * An IOException that carries only a message and an optional cause.
 */
package com.tencent.tmachine.trace.cpu

import java.io.IOException

class PseudoException(msg: String, e: Exception?) : IOException(msg, e) {
}
