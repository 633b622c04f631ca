package com.google.firebase.messaging;

/**
 * Stand-in for the push service's message (Firebase); the app reads none of its members.
 */
public class RemoteMessage {
}
