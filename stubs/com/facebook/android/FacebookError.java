/*
 * Stand-in for the Facebook SDK's error that a login reports; see Facebook.java.
 */
package com.facebook.android;

/**
 * Carries no message, type or code, unlike the SDK's FacebookError.
 */
public class FacebookError extends RuntimeException {
}
