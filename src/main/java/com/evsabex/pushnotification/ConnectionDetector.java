/*
 * Declares an empty class with no members in this package.
 */
package com.evsabex.pushnotification;

public class ConnectionDetector {
}
