/*
 * Declares one method, allowBack, that answers with a Boolean.
 */
package com.elrevik.core;

public interface IAllowBack {
	public Boolean allowBack();
}
