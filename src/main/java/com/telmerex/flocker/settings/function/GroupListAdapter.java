/*
 * Adapter for the group list dialog built by DialogHelper.createGroupListDialog. Rows whose
 * position is below the number of plain entries are simple icon-and-text items. Later rows are
 * group headers that inflate all their children into an expand layout, which GroupToggleListener
 * shows or hides when the header is clicked.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.resource2.SceneResources;
import com.taltenia.loader.TextureLoader;

final class GroupListAdapter extends ArrayAdapter<CharSequence> {
    final Activity activity;
    /**
     * Indexed as [group][child], in parallel with childTexts; each row needs at least as many
     * paths as the matching childTexts row has entries.
     */
    final CharSequence[][] childIconPaths;
    final CharSequence[][] childTexts;
    final View.OnClickListener childListener;
    final Drawable[] icons;
    /**
     * Only its length is read: the number of plain rows that come before the groups.
     */
    final CharSequence[] messages;
    final CharSequence[] texts;

    GroupListAdapter(Context context, CharSequence[] items, Activity activity,
            CharSequence[] messages, Drawable[] icons, CharSequence[] texts,
            CharSequence[][] childTexts, View.OnClickListener childListener,
            CharSequence[][] childIconPaths) {
        super(context, R.layout.grouplist_item, android.R.id.text1, items);
        this.activity = activity;
        this.messages = messages;
        this.icons = icons;
        this.texts = texts;
        this.childTexts = childTexts;
        this.childListener = childListener;
        this.childIconPaths = childIconPaths;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter.getItemId returns the position itself, so pos starts equal to position.
        int pos = (int)getItemId(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v;
        // For plain rows, the layout's first child is cast to ImageView and its second to
        // TextView.
        if (pos < messages.length) {
            v = inflater.inflate(R.layout.grouplist_item, null, false);

            ((ImageView)((ViewGroup) v).getChildAt(0)).setImageDrawable(icons[pos]);
            ((TextView)((ViewGroup) v).getChildAt(1)).setText(texts[pos]);
        } else {
            v = inflater.inflate(R.layout.grouplist_group_item, null, false);
            ((ImageView)v.findViewById(R.id.group_item_image)).setImageDrawable(icons[pos]);
            ((TextView)v.findViewById(R.id.group_item_text)).setText((texts[pos]));
            // The tag keeps the list position so GroupToggleListener can scroll to this header.
            v.setTag(position);
            v.setOnClickListener(new GroupToggleListener(this));

            // Example: with 3 plain rows, position 4 becomes group index 1 in childTexts and
            // childIconPaths.
            pos -= messages.length;
            ViewGroup el = (ViewGroup)v.findViewById(R.id.group_item_expand_layout);
            CharSequence[] chird = childTexts[pos];
            int i = 0;
            for (CharSequence e : chird) {
                View elItem = inflater.inflate(R.layout.group_list_expand_item, null, false);
                // Every child shares one listener, which receives only the child view that was
                // clicked.
                elItem.setOnClickListener(childListener);

                ImageView elIcon = (ImageView)elItem.findViewById(R.id.group_item_image);
                String iconPath = childIconPaths[pos][i++].toString();
                // Zip or widget paths are decoded through TextureLoader; any other path is loaded
                // as a URI.
                if (SceneResources.isZipOrWidget(iconPath)) {
                    elIcon.setImageBitmap(TextureLoader.loadBitmap(iconPath));
                } else {
                    elIcon.setImageURI(Uri.parse(iconPath));
                }
                ((TextView)elItem.findViewById(R.id.group_item_text)).setText(e);
                el.addView(elItem);
            }
        }

        return v;
    }
}
