/*
 * An event type with no fields or methods, so it carries nothing beyond its class.
 */
package com.zaltatro.hw.biz.repo.entity;

public class ViperRepoEvent {

}
