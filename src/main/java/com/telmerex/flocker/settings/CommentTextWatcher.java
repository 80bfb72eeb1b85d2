/*
 * Text watcher that copies the search field's text into activity.userCode on every change, but
 * only while activity.noUser is set. The before and after callbacks do nothing.
 */
package com.telmerex.flocker.settings;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentTextWatcher
    implements TextWatcher
{
    final SceneCommentActivity activity;

    CommentTextWatcher(SceneCommentActivity scenecommentactivity)
    {
        activity = scenecommentactivity;
    }

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        try
        {
            // An exception while reading the field is printed, and userCode keeps its previous
            // value.
            if(activity.noUser)
                activity.userCode = activity.searchEdit.getText().toString();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
