// Stand-in for the Weibo SDK's WeiboMessage: the object a Weibo share carries.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
