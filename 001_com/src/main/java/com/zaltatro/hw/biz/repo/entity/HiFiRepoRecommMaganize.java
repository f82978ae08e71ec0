/*
 * Holds two text values, first and second, with no logic.
 */
package com.zaltatro.hw.biz.repo.entity;

public class HiFiRepoRecommMaganize {
	public String first;
	public String second;
}
