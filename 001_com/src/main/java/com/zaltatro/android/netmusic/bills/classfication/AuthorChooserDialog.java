package com.zaltatro.android.netmusic.bills.classfication;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.AuthorChooseDialog;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The "choose author" sheet of an album or a song with several singers: lists the authors and
 * opens the tapped one's singer page from the given fragment, then closes.
 */
public class AuthorChooserDialog extends AuthorChooseDialog {

    public AuthorChooserDialog(final DelegateFragment fragment, final List<AuthorInfo> authors) {
        super(fragment.getActivity(), toDetails(authors));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= authors.size()) {
                    return;
                }
                AuthorInfo author = authors.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", author.authorName);
                bundle.putInt("singer_id_search", author.authorId);
                fragment.startFragment(SingerDetailFragment.class, bundle);
                dismiss();
            }
        });
    }

    private static List<AuthorDetail> toDetails(List<AuthorInfo> authors) {
        List<AuthorDetail> details = new ArrayList<>();
        if (authors != null) {
            for (AuthorInfo author : authors) {
                AuthorDetail detail = new AuthorDetail();
                detail.authorId = author.authorId;
                detail.authorName = author.authorName;
                details.add(detail);
            }
        }
        return details;
    }
}
