package com.zaltatro.android.wishsongs.entity;

import com.zaltatro.android.common.entity.AdEntity;

/**
 * An ad that leads to the wish songs page: a tap opens its address in that page rather than in
 * the plain web page.
 */
public class WishSongsAdEntity extends AdEntity {
}
