package com.zaltatro.fanxing.kugoulive.entity;

/**
 * One concert of the live playbill, as PlaybillRequest parses it from each day's list. No caller
 * reads its fields yet, so it declares none.
 */
public class KugouLivePlaybillEntity {
}
