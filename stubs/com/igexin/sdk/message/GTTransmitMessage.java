/*
 * Stand-in for the push SDK's GTTransmitMessage; with no push server none is ever made.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
