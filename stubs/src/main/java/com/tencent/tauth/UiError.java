/*
 * Stand-in for the Tencent QQ open SDK (not served): the error type IUiListener.onError names (the stand-in
 * answers no errors).
 */
package com.tencent.tauth;

public class UiError {
}
