/*
 * Stand-in for the push SDK's GTNotificationMessage; with no push server none is ever made.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
