/*
 * Reads a string resource through the fragment's activity, so a fragment not attached to an
 * activity causes a NullPointerException.
 */
package com.elrevik.core.data;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class ResString {
	
    public static String getString(Fragment frag, int Id)
    {
    	Activity content = frag.getActivity();
    	
    	return content.getString(Id);
    	
    }

}
