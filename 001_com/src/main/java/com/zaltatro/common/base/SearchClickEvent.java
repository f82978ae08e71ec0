package com.zaltatro.common.base;

/** The search entry of a main page was tapped: the page that shows the tab opens its search. */
public class SearchClickEvent {
}
