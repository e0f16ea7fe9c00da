// Stand-in for the Weibo SDK's BaseMediaObject: the common base of Weibo share objects.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
