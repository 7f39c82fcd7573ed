/*
 * Lists four friendship states: Inactive, Active, and inactive with a request sent or received.
 */
package com.seltara.sections.friends;

public enum FriendshipStatus {
	Inactive, Active, InactiveRequestSent, InactiveRequestReceived
}
