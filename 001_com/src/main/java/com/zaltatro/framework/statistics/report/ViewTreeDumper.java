/*
 * Appends a text dump of a view hierarchy to a StringBuilder. Each group's listing sits between
 * ">>:" and "<<:" lines carrying the group's hex id. Every non-null child is listed by class name
 * and hex id. Nested groups are dumped in place, depth first.
 */
package com.zaltatro.framework.statistics.report;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeDumper {
	public static void dumpViewTree(StringBuilder sb, ViewGroup parent) {
		if (parent == null) {
			return;
		}

		// Ids print as unsigned hex, so View.NO_ID (-1) appears as "ffffffff".
		sb.append(String.format(">>:%s\n", Integer.toHexString(parent.getId())));
		for (int i = 0; i < parent.getChildCount(); i++) {
			View curChild = parent.getChildAt(i);
			if (curChild == null)
				continue;

			sb.append(String.format("Name:%s Id:%s\n", curChild.getClass().getName(), Integer.toHexString(curChild
					.getId())));

			if (curChild instanceof ViewGroup) {
				// Recursion depth equals the depth of the view tree.
				dumpViewTree(sb, (ViewGroup) curChild);
			}
		}

		sb.append(String.format("<<:%s\n", Integer.toHexString(parent.getId())));
	}
}
