/*
 * Declares an empty adapter class with no members.
 */
package com.evsabex.adapter;

public class ShowListAdapter {
}
