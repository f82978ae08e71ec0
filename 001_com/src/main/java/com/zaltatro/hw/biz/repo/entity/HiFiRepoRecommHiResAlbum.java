package com.zaltatro.hw.biz.repo.entity;

/**
 * One album of the recommend page's Hi-Res card. The card items have the same JSON shape as the
 * best-album card ("id", "img", "title" and the album fields, nested in "extra" or at the top
 * level), so the parsing is shared.
 */
public class HiFiRepoRecommHiResAlbum extends HiFiRepoRecommBestAlbum {

    public HiFiRepoRecommHiResAlbum(String json) {
        super(json);
    }
}
