// Stand-in for the QQ SDK's IUiListener: result of a QQ/Qzone share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
