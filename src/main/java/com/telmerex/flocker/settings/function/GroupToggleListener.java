/*
 * Click handler for a group header row. It toggles the header's expand layout between GONE and
 * VISIBLE and swaps the group icon to match. When a group is opened, it also selects the header's
 * list position, read from the tag GroupListAdapter set, in the ListView expected as the row's
 * parent.
 */
package com.telmerex.flocker.settings.function;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilezo.lock.R;

final class GroupToggleListener implements View.OnClickListener {
    final GroupListAdapter adapter;

    GroupToggleListener(GroupListAdapter groupListAdapter) {
        this.adapter = groupListAdapter;
    }

    @Override
    public final void onClick(View view) {
        View expandLayout = view.findViewById(R.id.group_item_expand_layout);
        if (expandLayout.getVisibility() == View.GONE) {
            expandLayout.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.group_item_group_image)).setImageResource(R.drawable.dialog_group_list_open_icon);
            ((ListView)view.getParent()).setSelection((Integer)view.getTag());
        } else {
            expandLayout.setVisibility(View.GONE);
            ((ImageView)view.findViewById(R.id.group_item_group_image)).setImageResource(R.drawable.dialog_group_list_close_icon);
        }
    }
}
