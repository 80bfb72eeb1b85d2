/*
 * Rebuilds the owning view's lyric labels from its lyricPath when run as a task. The parser is
 * reset, old labels are released and the read count, notice flag and counts are cleared before
 * anything else, so each run starts empty. Placeholder paths and missing storage only set the
 * notice flag and a notice text; otherwise the parser loads the file and one TextLabel is made per
 * parsed line.
 */
package com.brilezo.lock.object.functional;

import com.taltenia.text.TextLabel;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class ReloadPathTask implements TaskHandler {
	final QQMusicRemindView owner;

	ReloadPathTask(QQMusicRemindView owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(TaskArgs taskargs) {
		try {
			if (owner.lyricView != null) {
				owner.lyricView.reset();
			}
			if (owner.lyricLines != null) {
				for (int i = 0; i < owner.lyricLines.length; i++) {
					owner.lyricLines[i].release();
					owner.lyricLines[i] = null;
				}
			}
			owner.lyricLines = null;
			owner.resetLrcReadCount();
			owner.showingNotice = false;
			owner.clearCounts();
			// "default_path" and "search_path" show the loading notice and "no_path" the no-lyric
			// notice, each returning before the parser loads anything.
			if (owner.lyricPath.equals("default_path")
					|| owner.lyricPath.equals("search_path")) {
				owner.showingNotice = true;
				if (owner.loadingText != null && owner.lyricPaint != null) {
					owner.loadingText.setText(
							FlockerUtils.getStringSafe(FLockerApp.appContext,
									R.string.cloth_loading_lrc),
							owner.lyricPaint);
				}
				return;
			}
			if (owner.lyricPath.equals("no_path")) {
				owner.showingNotice = true;
				if (owner.loadingText != null && owner.lyricPaint != null) {
					owner.loadingText.setText(
							FlockerUtils.getStringSafe(FLockerApp.appContext,
									R.string.cloth_no_lrc),
							owner.lyricPaint);
				}
				return;
			}
			if (FlockerUtils.isStorageAvailable()) {
				if (owner.lyricView != null) {
					// lyricLoading takes loadLrc's result, which is false only when storage is
					// unavailable or the file does not exist.
					owner.lyricLoading = owner.lyricView
							.loadLrc(owner.lyricPath);
					owner.setLrcReadCount();
					// An empty parse returns with lyricLines still null.
					if (owner.lyricView.getWords() == null
							|| owner.lyricView.getWords().size() == 0) {
						return;
					}
					int i = owner.lyricView.getWords().size();
					owner.lyricLines = new TextLabel[i];
					for (int j = 0; j < i; j++) {
						owner.lyricLines[j] = new TextLabel();
						owner.lyricLines[j]
								.setText(owner.lyricView.getWords().get(
										j), owner.lyricPaint);
						// Set once from the first label with non-zero height plus lyricGap, e.g.
						// height 30 and gap 10 give 40, and left alone afterwards while it stays
						// non-zero.
						if (owner.lyricStartOffset == 0.0F
								&& owner.lyricLines[j].getHeight() != 0) {
							owner.lyricStartOffset = owner.lyricLines[j]
									.getHeight() + owner.lyricGap;
						}
					}

					return;
				}
			} else {
				owner.showingNotice = true;
				owner.setLrcReadCount();
				owner.lyricLoading = true;
				if (owner.loadingText != null && owner.lyricPaint != null) {
					owner.loadingText.setText(
							FlockerUtils.getStringSafe(FLockerApp.appContext,
									R.string.cloth_loading_empty_lrc),
							owner.lyricPaint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
