/*
 * Stand-in for the Facebook SDK's error of the login dialog; see Facebook.java.
 */
package com.facebook.android;

/**
 * Carries no message, code or URL, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
}
