/*
 * Resumes a downloader after the missing component data has been fetched: success moves it to the
 * component download stage, and failure reports an error.
 */
package com.telmerex.flocker.settings.diydown;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

final class MessageCallback implements TaskListener {
    final DiySceneDownloader owner;

    MessageCallback(DiySceneDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        owner.handleState(DiySceneDownloader.state_xml_ok);
    }

    @Override
    public final void onError(Enum<ResultCode> code) {
        owner.reportError("获得组件消息失败");
    }

}
