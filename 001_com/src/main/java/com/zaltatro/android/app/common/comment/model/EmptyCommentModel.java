/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.zaltatro.android.app.common.comment.model;

public class EmptyCommentModel {

}
