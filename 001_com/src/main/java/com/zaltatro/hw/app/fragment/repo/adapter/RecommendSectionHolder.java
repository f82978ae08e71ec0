package com.zaltatro.hw.app.fragment.repo.adapter;

/** The view holder of a section title row of the recommendation list (the row's view tag). */
public class RecommendSectionHolder {
}
