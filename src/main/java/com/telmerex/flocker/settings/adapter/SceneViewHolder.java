package com.telmerex.flocker.settings.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.lib.widget.MyImageView;
import com.telmerex.lib.widget.WaveFooterView;

/**
 * View holder of one scene detail page: a comment list whose header shows the scene's data and
 * whose footer holds the comment button. It is the page view's tag, and the detail screens and
 * their tasks read the scene it shows from sceneId (store scenes) or code (DIY scenes).
 */
public final class SceneViewHolder {
    /** Id of the scene the page shows; tasks drop their result when it has changed. */
    public int sceneId;
    /** DIY scene code, set by DiyCommentCursorAdapter. */
    public String code;
    /** Share code of the DIY scene whose comments the page shows. */
    public String sceneCode;

    public ListView listView;
    public CommentListAdapter commentAdapter;
    public LinearLayout headerView;
    public TextView nameView;
    public TextView authorView;
    public TextView timeView;
    public TextView sizeView;
    public TextView descriptionView;
    public TextView downloadCountView;
    public TextView commentCountView;
    /** Vote count; its background tells whether this user voted. */
    public TextView voteView;
    public MyImageView thumbView;
    /** Blurred copy of the thumbnail that fades in over it while the list scrolls. */
    public ImageView blurView;

    public Button commentButton;
    public View footerLine;
    public View footerDivider;
    /** Loading wave at the bottom of the list, running while recommendations load. */
    public WaveFooterView footerWave;
    public TextView commentHintText;
    public TextView moreText;

    public View labelLayout;
    public View recommendLayout;
    public View recommendTitle;
    public View recommendGrid;
    public View tipView;

    public TextView shareCodeText;
    public View playIcon;
    public View rankIcon;
    public View tagView;
    public TextView rankView;
}
