/*
 * Starts DiyScenesGridActivity from the owning fragment when the DIY page's subtitle view is
 * clicked, as wired in TypedScenesFragment.onCreateView.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

final class OpenDiyGridListener implements View.OnClickListener {
    final TypedScenesFragment owner;

    OpenDiyGridListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        final Intent i = new Intent(owner.getActivity(), DiyScenesGridActivity.class);
        owner.startActivity(i);
    }
}
