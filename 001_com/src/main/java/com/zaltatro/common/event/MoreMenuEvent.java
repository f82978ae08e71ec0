package com.zaltatro.common.event;

/** The more button of the FM player page was tapped: its menu is asked for. */
public class MoreMenuEvent {
}
