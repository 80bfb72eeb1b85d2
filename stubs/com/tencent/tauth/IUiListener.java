/* Stand-in for the Tencent Open SDK's IUiListener (outside SDK): the answer of a login or share. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
