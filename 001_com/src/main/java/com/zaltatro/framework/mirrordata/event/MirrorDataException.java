package com.zaltatro.framework.mirrordata.event;

/**
 * A query on the mirrored file data failed; the file lookups that meet it treat the file as not
 * found.
 */
public class MirrorDataException extends RuntimeException {
}
