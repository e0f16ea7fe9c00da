/*
 * Delegates to AppUtil.dip2px, so both helpers round dp values the same way.
 */
package com.welvavo.agent.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return AppUtil.dip2px(context, dpValue);
    }
}
