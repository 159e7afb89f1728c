/*
 * Stand-in for the push SDK's GTCmdMessage; with no push server none is ever made.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
