/*
 * Declares MagazineResult as an empty class with no fields or methods.
 */
package com.zaltatro.hw.biz.repo.entity;

public class MagazineResult {
}
