/*
 * Binds one user's comments to a ListView, each row showing avatar, name, intro, expandable text,
 * like count and VIP badge. A posted comment that carries media also gets a music box banner.
 * getView fills a new or reused row with the comment from allComments, then wires listeners that
 * call back into the fragment, the action listener or the comment click listener. onMusicBoxClick
 * turns a banner tap into song playback, an album or special detail page, or MV playback,
 * depending on the comment's media kind. The hash stored by setPlayingHash is read only while a
 * row is bound, and it decides which song banner shows the animated playing indicator.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.common.comment.widget.ClickableBitmapSpan;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.helper.ShareHelper;
import com.zaltatro.android.app.player.comment.views.MusicBoxView;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

/**
 * Extends the shared comment list adapter; viewBinder, bitmapBuilder, context, allComments,
 * expandAll, expandedStates and the click listeners used below are not declared here, so they come
 * from that superclass.
 */
public class SongUserCommentAdapter extends CommentListAdapter {

  /**
   * Hash of the track now playing, compared in getView with each posted comment's media hash;
   * while it is null or empty no banner shows the playing animation.
   */
  private String playingHash = null;
  /**
   * Id of the user whose comments are listed; compared with the logged-in user id to choose the
   * tracking and MV source values.
   */
  private long userId;
  /**
   * Host fragment, set once in the constructor and used for Glide loads, network checks, argument
   * lookups and starting detail pages.
   */
  private DelegateFragment fragment = null;

  /**
   * The fragment goes to the superclass and is also kept here as a DelegateFragment, so
   * onMusicBoxClick can call startFragment on it.
   */
  public SongUserCommentAdapter(AbsListViewLoadMoreFragment fragment, ListView listView,
                                MenuItemActionListener actionListener, long userId) {
    super(fragment, listView, actionListener);
    // Installs the shared ShareHelper instance as the badge binder before any row is bound, since
    // getView calls viewBinder.applyCompactBadge on every row.
    setShareHelper(ShareHelper.getInstance());
    this.fragment = fragment;
    this.userId = userId;
  }

  /** The badge helper the rows bind their VIP badges with. */
  private void setShareHelper(com.zaltatro.android.app.common.comment.util.UserBadgeHelper helper) {
    // A null helper leaves the inherited binder in place instead of clearing it.
    if (helper != null) {
      viewBinder = helper;
    }
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    final Object item = getItem(position);
    final int itemType = getItemViewType(position);
    if (itemType == 0) {
      final CommentEntity comment = (CommentEntity) item;
      if (view == null) {
        view = createCommentView(parent);
      }

      final View contentLayout = ViewHolderUtils.findViewCached(view, R.id.user_avatar_layout);
      final KGCircularImageViewWithLabel userIcon =
          (KGCircularImageViewWithLabel) ViewHolderUtils.findViewCached(view, R.id.comment_icon);
      final CommentUserNameTextView userName =
          (CommentUserNameTextView) ViewHolderUtils.findViewCached(view, R.id.user_name);

      final TextView userIntro =
          (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_intro);
      final View supportClickLayout =
          ViewHolderUtils.findViewCached(view, R.id.comment_support_click_layout);
      final TextView supportCountTv =
          (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_support_count);
      final ImageView commentSupportIcon =
          (ImageView) ViewHolderUtils.findViewCached(view, R.id.comment_support_icon);

      final ExpandableTextViewReplyLayout replyLayout =
          (ExpandableTextViewReplyLayout) ViewHolderUtils.findViewCached(view,
                                                                         R.id.expand_text_view);
      replyLayout.setCmtCommonUtils(bitmapBuilder);
      // state 1 shows the whole text, state 2 the shortened one
      replyLayout.setState(comment.expanded ? 1 : 2);

      final TextView contentTv =
          (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_content);
      // 加载头像
      if (TextUtils.isEmpty(comment.avatarUrl)) {
        Glide.clear(userIcon);
        userIcon.setImageResource(R.drawable.kg_login_user_avatar_default);
      } else {
        Glide.with(context).load(comment.avatarUrl)
             .error(R.drawable.kg_login_user_avatar_failed)
             .into(userIcon);
      }
      // The label is hidden here, and CommentHelper.loadLabelIcon further down sets the label icon
      // from vPic and vType.
      userIcon.setIsShowLabel(false);
      userName.setText(comment.userName);
      userIntro.setText(comment.intro);
      replyLayout.bindComment(comment, true, true, onDeleteClickListener, onReportClickListener,
                              false, false, false, false);
      // Only posted comments carry the media kind, name, hash and cover that fill the music box
      // banner.
      if (comment instanceof PostedCommentEntity) {

        MusicBoxView mbv = (MusicBoxView) ViewHolderUtils.findViewCached(view, R.id.mbv_music);
        // A null banner lookup skips all banner binding for this row.
        if (mbv != null) {
          final PostedCommentEntity postedCommentEntity = (PostedCommentEntity) comment;
          String kind = postedCommentEntity.getCodeGenerator();
          String hash = postedCommentEntity.getMediaName();

          // With no kind set the banner text is left as it is; only the cover, the click handlers
          // and the play controls below are bound.
          if (!TextUtils.isEmpty(kind)) {
            // map the media type to a banner kind
            int typeIndex = -1;
            // Matches kind by hash code and then by equals, so a hash collision alone never picks
            // a case; a kind that matches no case keeps typeIndex at -1 and falls to the default
            // song branch.
            switch (kind.hashCode()) {
              case -757098030:
                if (kind.equals("")) {
                  typeIndex = 0;
                }
                break;
              case 1750837462:
                if (kind.equals("")) {
                  typeIndex = 1;
                }
                break;
              case -2146194809:
                if (kind.equals("")) {
                  typeIndex = 2;
                }
                break;
              default:
                break;
            }
            // Each branch shows either a removed notice or the media name, setting the two text
            // views to opposite visibility; an empty name means the media is gone. Example:
            // typeIndex 1 with an empty name shows the special-removed text and hides the song
            // name.
            switch (typeIndex) {
              case 0:
                if (TextUtils.isEmpty(hash)) {
                  mbv.getTextViewError().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setVisibility(View.GONE);
                  mbv.getTextViewError().setText(
                      KGApplication.getContext()
                                   .getString(R.string.comment_list_banner_album_removed));
                } else {
                  mbv.getTextViewError().setVisibility(View.GONE);
                  mbv.getTextViewSongName().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setText(KGApplication.getContext().getString(
                      R.string.comment_list_banner_album_head, hash));
                }
                break;
              case 1:
                if (TextUtils.isEmpty(hash)) {
                  mbv.getTextViewError().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setVisibility(View.GONE);
                  mbv.getTextViewError().setText(
                      KGApplication.getContext()
                                   .getString(R.string.comment_list_banner_special_removed));
                } else {
                  mbv.getTextViewError().setVisibility(View.GONE);
                  mbv.getTextViewSongName().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setText(KGApplication.getContext().getString(
                      R.string.comment_list_banner_special_head, hash));
                }
                break;
              case 2:
                if (TextUtils.isEmpty(hash)) {
                  mbv.getTextViewError().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setVisibility(View.GONE);
                  mbv.getTextViewError()
                     .setText(KGApplication.getContext()
                                          .getString(R.string.comment_list_banner_mv_removed));
                } else {
                  mbv.getTextViewError().setVisibility(View.GONE);
                  mbv.getTextViewSongName().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setText(KGApplication.getContext().getString(
                      R.string.comment_list_banner_mv_head, hash == null ? "" : hash));
                }
                break;
              default:
                if (TextUtils.isEmpty(hash)) {
                  mbv.getTextViewError().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setVisibility(View.GONE);
                  mbv.getTextViewError()
                     .setText(KGApplication.getContext()
                                          .getString(R.string.comment_list_banner_song_removed));
                } else {
                  // The default song branch shows the name as it is, with no heading resource.
                  mbv.getTextViewError().setVisibility(View.GONE);
                  mbv.getTextViewSongName().setVisibility(View.VISIBLE);
                  mbv.getTextViewSongName().setText(hash);
                }
                break;
            }
          }

          // Without a name the cover load gets an empty URL, so the default cover drawable is
          // shown instead of the cover of removed media.
          if (TextUtils.isEmpty(hash)) {
            Glide.with(fragment).load("")
                 .error(R.drawable.special_album_head_default)
                 .into(mbv.getImageViewCover());
          } else {
            Glide.with(fragment).load(postedCommentEntity.getMediaCover())
                 .error(R.drawable.special_album_head_default)
                 .into(mbv.getImageViewCover());
          }
          // The cover and the play button pass false, while a tap elsewhere on the banner passes
          // true as isClickBanner, which only the song case of onMusicBoxClick passes on to
          // playback.
          mbv.getImageViewCover().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onMusicBoxClick(postedCommentEntity, false);
            }
          });
          mbv.getImageViewPlayerButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onMusicBoxClick(postedCommentEntity, false);
            }
          });
          mbv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onMusicBoxClick(postedCommentEntity, true);
            }
          });
          // Play controls appear only when the kind equals this literal and a name is present; the
          // animated indicator replaces the button only when playingHash equals this comment's
          // media hash and playback is running.
          if ("".equals(postedCommentEntity.getCodeGenerator()) && !TextUtils.isEmpty(hash)) {
            if (!TextUtils.isEmpty(playingHash) && playingHash.equals(
                postedCommentEntity.getMediaHash()) && PlaybackServiceUtil.isPlaying()) {
              mbv.getImageViewPlayerAnimation().setVisibility(View.VISIBLE);
              mbv.getImageViewPlayerAnimation().startAnimating();
              mbv.getImageViewPlayerButton().setVisibility(View.GONE);
            } else {
              // Stopping the animation before hiding it keeps a reused row from animating for a
              // track that is no longer playing.
              mbv.getImageViewPlayerAnimation().stopAnimating();
              mbv.getImageViewPlayerAnimation().setVisibility(View.GONE);
              mbv.getImageViewPlayerButton().setVisibility(View.VISIBLE);
            }
          } else {
            mbv.getImageViewPlayerAnimation().stopAnimating();
            mbv.getImageViewPlayerAnimation().setVisibility(View.GONE);
            mbv.getImageViewPlayerButton().setVisibility(View.GONE);
          }
        }
      }
      // The reply button and the vertical divider are always hidden in this list, and both lookups
      // are null-checked.
      View replyV = ViewHolderUtils.findViewCached(view, R.id.kg_comment_reply);
      if (replyV != null) {
        replyV.setVisibility(View.GONE);
      }

      View vLineV = ViewHolderUtils.findViewCached(view, R.id.vertical_line);
      if (vLineV != null) {
        vLineV.setVisibility(View.GONE);
      }

      // The owner prefix is the name followed by a colon and a space; for example an ownerName of
      // abc gives "abc: ", and a null ownerName gives "null: ".
      final String owner = "" + comment.ownerName + ": ";
      CharSequence contentText = buildContentText(comment, replyLayout.getContentView(), owner);
      // With expandAll the full text is shown highlighted and no badge is built; otherwise the
      // badge span is created and the layout restores this row's expanded state from
      // expandedStates by position.
      if (expandAll) {
        replyLayout.setHighlightedText(contentText, owner);
      } else {
        ClickableBitmapSpan clickableBitmapSpan = createBadge(comment);
        if (clickableBitmapSpan != null) {
          clickableBitmapSpan.setClickListener(new ClickableBitmapSpan.OnBitmapClickListener() {
            @Override
            public void onClick(View targetView) {
              // A badge tap does nothing when ensureNetworkAvailable returns false.
              if (!NetworkUtils.ensureNetworkAvailable(fragment.getActivity())) {
                return;
              }
              if (actionListener != null) {
                actionListener.onBadgeClick(comment);
              }
            }
          });
        }
        replyLayout.bindItem(contentText, expandedStates, position, owner,
                             buildBadgeSpan(clickableBitmapSpan));
      }

      // The like icon and the counter share the selected state, so both are highlighted together
      // when the user has liked the comment.
      if (comment.like != null) {
        commentSupportIcon.setSelected(comment.like.hasLike);
        supportCountTv.setSelected(comment.like.hasLike);
        supportCountTv.setText(StringUtils.formatCount(comment.like.count));
        /** 点赞数为0不显示 */
        if (comment.like.count <= 0) {
          supportCountTv.setVisibility(View.GONE);
        } else {
          supportCountTv.setVisibility(View.VISIBLE);
        }
      } else {
        supportCountTv.setVisibility(View.GONE);
      }

      CommentHelper.loadLabelIcon(userIcon, comment.vPic, comment.vType);

      // The listeners below capture finalView, position and comment, so each one acts on the row
      // as it was bound here.
      final View finalView = view;
      replyLayout.setOnContentClickListener(new CommentExpandableTextView.ContentClickListener() {
        @Override
        public void onClick(View targetView) {
          if (commentClickListener != null) {
            commentClickListener.onCommentClick(comment);
          }
        }

        @Override
        public void onContentLongClick(View targetView) {
          showPopup(finalView, position, comment, false, false);
        }

        @Override
        public void onMoreClick() {
          // Writing expanded onto the entity keeps the state when the row is reused, because
          // setState(comment.expanded ? 1 : 2) above reads it at the next bind; the row is then
          // scrolled into place and an expand event is logged.
          comment.expanded = true;
          replyLayout.setState(1);
          scrollToPosition(finalView, position);

          BackgroundServiceUtil.trackTask(
              new ItemTask(context, EasyTraceIds.COMMENT_EXPAND_CLICK)
                  .setSty(CommentTypeNames.getTypeName(null)));
        }

        @Override
        public void onLessClick() {
          // Mirrors onMoreClick, storing the collapsed state on the entity so the next bind uses
          // the short form.
          comment.expanded = false;
          replyLayout.setState(2);
          scrollToPosition(finalView, position);
        }

        @Override
        public void onSpanClick(CommentTextParser.ParsedSpan parsedSpan) {
          // The tapped link text is opened first; a link-click event is logged only when the
          // fragment has arguments, taking its name and hash from request_children_name and
          // request_hash.
          CommentHelper.openCommentWebUrl(fragment, parsedSpan.getText().toString());
          if (fragment != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
              EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceIds.COMMENT_LINK_CLICK);
              easyTraceTask.setSty("");
              easyTraceTask.setSvar1(userId == UserVipHelper.getLoginUserId() ? "" : "");
              easyTraceTask.setSn(arguments.getString("request_children_name"));
              easyTraceTask.setSh(arguments.getString("request_hash"));
              BackgroundServiceUtil.trackTask(easyTraceTask);
            }
          }
        }
      });
      // A long press anywhere on the row opens the same popup as a long press on the text, and
      // returning true consumes the event so no click follows.
      finalView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View targetView) {
          showPopup(targetView, position, comment, false, false);
          return true;
        }
      });
      finalView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View targetView) {
          if (commentClickListener != null) {
            commentClickListener.onCommentClick(comment);
          }
        }
      });
      // Each clickable view gets the comment as its tag, so one shared listener can tell which
      // comment was tapped.
      contentLayout.setTag(comment);
      contentLayout.setOnClickListener(onItemClickListener);
      userName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View targetView) {
          if (actionListener != null) {
            actionListener.onUserNameClick(comment);
          }
        }
      });
      supportClickLayout.setTag(comment);
      supportClickLayout.setOnClickListener(onSupportClickListener);

      ImageView vipIcon = (ImageView) ViewHolderUtils.findViewCached(finalView, R.id.iv_vip_mp);
      View vipClickable = ViewHolderUtils.findViewCached(finalView, R.id.v_vip_clickable);
      // Badge binding runs after the name and intro text are set, since it also receives those
      // views.
      viewBinder.applyCompactBadge(comment.getVipType(), comment.getMusicPackType(), vipIcon,
                                  userName, userIntro, vipClickable, comment.isYearVip(),
                                  comment.getUserType(), finalView, comment.isStarUser());
      // These calls run after the badge binding and adjust the user info and margins of the
      // finished row.
      CommentHelper.bindUserInfo(comment, finalView);
      CommentHelper.adjustUserInfoLayout(finalView);
      bindNickNameClick(finalView.findViewById(R.id.v_nick_name_clickable), actionListener,
                        comment);
      CommentHelper.adjustLayoutMargins(context, finalView);

      return finalView;
    }
    return super.getView(position, view, parent);
  }

  /**
   * Does nothing when offline, when the kind is null or when the media name is empty. Otherwise it
   * matches kind as getView does, with one extra case at index 0 that plays the song, so every
   * index here is one higher than in getView. Example: the kind getView maps to 0 (album banner)
   * is 1 here and opens the album page.
   */
  public void onMusicBoxClick(PostedCommentEntity commentEntity, boolean isClickBanner) {
    if (!NetworkUtils.ensureNetworkAvailable(fragment.getContext())) {
      return;
    }
    if (commentEntity.getCodeGenerator() == null || TextUtils.isEmpty(commentEntity.getMediaName())) {
    } else {
      String kind = commentEntity.getCodeGenerator();
      // map the media type to the action to run
      int typeIndex = -1;
      switch (kind.hashCode()) {
        case -1760933303:
          if (kind.equals("")) {
            typeIndex = 0;
          }
          break;
        case -757098030:
          if (kind.equals("")) {
            typeIndex = 1;
          }
          break;
        case 1750837462:
          if (kind.equals("")) {
            typeIndex = 2;
          }
          break;
        case -2146194809:
          if (kind.equals("")) {
            typeIndex = 3;
          }
          break;
        default:
          break;
      }
      switch (typeIndex) {
        case 0:
          CommentMediaHelper.playCommentSong(fragment, commentEntity, isClickBanner);
          break;
        case 1:
          // Album and special ids are cast to int for the bundle, and an id of zero or less opens
          // nothing.
          long albumId = commentEntity.getMediaId();
          if (albumId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("albumid", (int) albumId);
            bundle.putString("imageurl", commentEntity.getMediaCover());
            fragment.startFragment(AlbumDetailFragment.class, bundle);
          }
          break;
        case 2:
          long specialId = commentEntity.getMediaId();
          if (specialId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("specialid", (int) specialId);
            bundle.putInt("source_type", 3);
            bundle.putInt("list_type", 2);
            fragment.startFragment(SpecialDetailFragment.class, bundle);
          }
          break;
        case 3:
          // MV playback needs a hash, while the name only labels the MV; the source value depends
          // on whether the listed user is the logged-in user.
          String hash = commentEntity.getMediaHash();
          if (!TextUtils.isEmpty(hash)) {
            MV mv = new MV("");
            mv.setHash(hash);
            mv.setName(commentEntity.getMediaName());
            MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(fragment);
            mv.setSource(userId == UserVipHelper.getLoginUserId() ? "" : "");
            mvPlaybackHelper.setFromMsgCenter(true);
            mvPlaybackHelper.playMv(mv, 0);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * The value is only stored; rows pick it up the next time getView binds them.
   */
  public void setPlayingHash(String playingHash) {
    this.playingHash = playingHash;
  }

  /**
   * Receives the bound comment when the row or its text is tapped; while no listener is set, those
   * taps are ignored.
   */
  public interface OnCommentClickListener {
    void onCommentClick(CommentEntity entity);
  }

  private OnCommentClickListener commentClickListener = null;

  public void setOnCommentClickListener(OnCommentClickListener listener) {
    this.commentClickListener = listener;
  }

  /**
   * Inflates without attaching to the parent, so the ListView can add the row itself.
   */
  @Override
  public View createCommentView(ViewGroup parent) {
    return LayoutInflater.from(context)
                         .inflate(R.layout.kg_song_user_comment_item, parent, false);
  }

  @Override
  public int getCount() {
    // A null comment list counts as empty rather than throwing.
    if (allComments == null) {
      return 0;
    }
    return allComments.size();
  }

  @Override
  public Object getItem(int position) {
    // A position past the end reports an error and returns null instead of throwing; negative
    // positions are not checked here.
    if (position >= getCount()) {
      ErrorReporter.report();
      return null;
    }
    return allComments.get(position);
  }

  /**
   * Every row reports type 0, so getView always takes the comment branch.
   */
  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // The value must be greater than any type getItemViewType returns; that method returns only 0,
    // so 2 meets the rule.
    return 2;
  }
}
