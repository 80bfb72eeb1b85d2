/*
 * Full-screen gallery over the article's downloaded images. It shows a "current/total" indicator,
 * and its action bar shares or saves the image being shown. The current index comes from the
 * arguments or saved state. It is updated by the switcher and passed to the host's callbacks.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.lib.widget.ActionBar;
import com.telmerex.lib.widget.MyImageSwitcher;
import com.telmerex.lib.widget.OnSwitchListener;
import com.telmerex.lib.widget.OnIndexChangedListener;

import java.util.ArrayList;
import java.util.List;

public final class ArticlePhotoFragment extends Fragment implements OnIndexChangedListener, OnSwitchListener {
    private ArticleDetailCallbacks callbacks;
    /**
     * Zero-based position of the shown image; shared by share, save, the indicator and saved
     * state.
     */
    private int index;
    private int count;
    private ActionBar actionBar;
    private TextView indexText;
    private MyImageSwitcher imageSwitcher;

    /**
     * Bundle capacity 1 is just a size hint for the single "index" entry.
     */
    static ArticlePhotoFragment newInstance(int i) {
        ArticlePhotoFragment articlePhotoFragment = new ArticlePhotoFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("index", i);
        articlePhotoFragment.setArguments(bundle);
        return articlePhotoFragment;
    }

    @Override
    public final void onIndexChanged(int i) {
        switch (i) {
            case 1:
                // Item ids match those added in onCreateView: 1 shares and 2 saves the current
                // image.
                this.callbacks.shareImage(this.index);
                break;
            case 2:
                this.callbacks.saveImage(this.index);
                break;
        }
    }

    @Override
    public final void onSwitched(int i) {
        this.index = i;
        // Label is one-based, for example index 2 of 5 images shows "3/5".
        this.indexText.setText((this.index + 1) + "/" + this.count);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.callbacks = (ArticleDetailCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IArticleDetail");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (viewGroup == null) {
            return null;
        }
        // Saved state comes first, so after recreation the gallery reopens on the image last shown
        // rather than the starting one.
        Bundle arguments = bundle != null ? bundle : getArguments();
        this.index = arguments.getInt("index");
        View inflate = layoutInflater.inflate(R.layout.fragment_article_images, viewGroup, false);
        this.actionBar = (ActionBar) inflate.findViewById(R.id.button_bar);
        this.actionBar.setIconPadding((int) (2.0f * getResources().getDisplayMetrics().density));
        this.actionBar.addItemFromResource(1, R.string.share_title, R.drawable.ic_article_share);
        this.actionBar.addItemFromResource(2, R.string.diysave, R.drawable.ic_article_save);
        this.actionBar.setActionListener(this);
        String[] imageUrls = this.callbacks.getImageUrls();
        // count is the array length; an empty array gives "1/0" in the label.
        this.count = imageUrls.length;
        this.indexText = (TextView) inflate.findViewById(R.id.indicator);
        this.indexText.setText((this.index + 1) + "/" + this.count);
        this.imageSwitcher = (MyImageSwitcher) inflate.findViewById(R.id.image_switcher);
        this.imageSwitcher.init();
        this.imageSwitcher.setAnimations(R.anim.brilezo_anim_in_alpha, R.anim.brilezo_anim_out_alpha);
        List arrayList = new ArrayList(imageUrls.length);
        String str = "file://" + this.callbacks.getImageDir();
        int length = imageUrls.length;
        for (int i = 0; i < length; i++) {
            arrayList.add(Uri.parse(str + imageUrls[i]));
        }
        // Opens at the stored index; the listener is set afterwards, so the initial position is
        // not reported back through onSwitched.
        this.imageSwitcher.setImages(arrayList, this.index);
        this.imageSwitcher.setOnSwitchListener(this);
        return inflate;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreateView before the arguments.
        bundle.putInt("index", this.index);
    }
}
