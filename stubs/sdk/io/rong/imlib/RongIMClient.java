// Stand-in for the RongCloud IM library's RongIMClient: the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {

    /**
     * Only one constant here, while the RongCloud ErrorCode enum has many.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public static abstract class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
