/*
 * Runs the action of the banner currently shown in the preview switcher and reports a preview
 * statistic for it.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.settings.function.FlockerFunction;

final class PreviewClickListener implements View.OnClickListener {
    final TypedScenesFragment owner;

    PreviewClickListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        final int idx = owner.previewSwitcher.getCurrentIndex();
        // The bounds check ignores a switcher index with no matching banner; for example, index 3
        // is skipped when sceneList holds 3 entries.
        if (idx >= 0 && idx < owner.sceneList.size()) {
            final AdInfo ad = owner.sceneList.get(idx);
            FlockerFunction.doAction(owner.getActivity(), ad.getAction(), ad.getActionParams());
            // report stats
            StatisticsReporter.reportPreview(ad.getAdId(), false);
        }
    }
}
