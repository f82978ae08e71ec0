/*
 * Declares an empty fee entity type with no fields or methods.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.entity;

public class FeeEntity {

}
