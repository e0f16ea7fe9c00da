// Stand-in for the XG push SDK's XGPushTextMessage: only named by the app's receiver, never delivered here.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
