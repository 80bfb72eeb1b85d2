/*
 * Gson type token that carries the generic List<DrivelBtnData> type, so a subject's JSON button
 * actions can be parsed into typed objects.
 */
package com.brilezo.lock.object.functional;

import com.google.gson.reflect.TypeToken;
import com.telmerex.locker.api.dtd.theme.DrivelBtnData;

import java.util.List;

final class ButtonListTypeToken extends TypeToken<List<DrivelBtnData>> {
    final SaySceneWidget owner;

    ButtonListTypeToken(SaySceneWidget saySceneWidget) {
        super();
        this.owner = saySceneWidget;
    }
}
