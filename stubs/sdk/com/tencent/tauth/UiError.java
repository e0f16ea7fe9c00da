// Stand-in for the QQ SDK's UiError: only named by the app's listeners, never delivered here.
package com.tencent.tauth;

/**
 * Has no fields here, while the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
