/*
 * Share-specific subtype of SimpleModel that adds no members of its own.
 */
package com.zaltatro.common.share.model;

import com.zaltatro.common.arch.component.base.SimpleModel;

public class ShareExtraModel extends SimpleModel {
}
