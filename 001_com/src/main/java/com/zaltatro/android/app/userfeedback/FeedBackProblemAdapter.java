/*
 * Binds FeedbackItem entries to list rows that show each item's title, reusing recycled rows
 * through a holder kept under the R.id.tag_key view tag.
 */
package com.zaltatro.android.app.userfeedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class FeedBackProblemAdapter extends AbstractKGAdapter<FeedbackItem> {
	private FeedbackItem mFeedbackItem;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProblemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.feedback_problem_item, null);
			holder = new ProblemViewHolder(convertView);
		} else {
			// The holder must live under the keyed tag because the untagged slot is overwritten
			// with the bound item just below.
			holder = (ProblemViewHolder) convertView
					.getTag(R.id.tag_key);
		}
		// Reassigned on every bind, so this field only holds the item of the last row drawn.
		mFeedbackItem = getItem(position);
		convertView.setTag(mFeedbackItem);
		holder.problemName.setText(mFeedbackItem.getTitle());

		return convertView;
	}

	public static class ProblemViewHolder {
		TextView problemName;

		public ProblemViewHolder(View rootView) {
			rootView.setTag(R.id.tag_key, this);
			problemName = (TextView) rootView
					.findViewById(R.id.problem_name);
		}

	}

}
