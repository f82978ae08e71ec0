/*
 * Share-specific subtype of BaseModel that adds no members of its own.
 */
package com.zaltatro.common.share.model;

import com.zaltatro.common.arch.component.base.BaseModel;

public class ShareBaseModel extends BaseModel {
}
