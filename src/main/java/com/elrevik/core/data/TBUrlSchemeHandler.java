/*
 * Wraps a Uri for deep-link routing: the host picks the session, and the path segments and query
 * parameters carry its arguments. getSessionType matches the host against seven names and returns
 * null for any other host.
 */
package com.elrevik.core.data;

import android.net.Uri;

import java.util.Set;

public class TBUrlSchemeHandler {

    /**
     * Each constant holds the host name that toString returns and an index from 0 to 6.
     */
    public enum SchemeSessionType {
        GuideDetail     ("GuideDetail",0),
        JournalDetail   ("JournalDetail",1),
        Guide           ("Guide",2),
        Journal         ("Journal",3),
        Friend          ("Friend",4),
        FriendDetail    ("FriendDetail",5),
        CollectStar     ("CollectStar",6);

        private String stringValue;

        @Override
        public String toString() {
            return stringValue;
        }

        private int intValue;

        public int getIntValue() {
            return intValue;
        }

        SchemeSessionType(String toString, int value) {
            stringValue = toString;
            setIntValue(value);
        }

        public void setIntValue(int intValue) {
            this.intValue = intValue;
        }
    }

    private static final String GUIDE_DETAIL = "GuideDetail";
    private static final String JOURNAL_DETAIL = "JournalDetail";
    private static final String GUIDE = "Guide";
    private static final String JOURNAL = "Journal";
    private static final String FRIEND = "Friend";
    private static final String FRIEND_DETAIL = "FriendDetail";
    private static final String COLLECT_STAR = "CollectStar";

    private Uri data;

    public TBUrlSchemeHandler(Uri url){
        data = url;
    }

    public String getSessionName(){
        return data.getHost();
    }

    public String getParams(){
        // Returns the first path segment; with no path the list is empty and get(0) throws. For
        // host guidedetail with path /12/x, this returns 12 while getLastComponent returns x.
        return data.getPathSegments().get(0);
    }

    public SchemeSessionType getSessionType(){

        // The Uri must have a host; a null host would make the first comparison throw.
        String session = getSessionName();

        SchemeSessionType type = null;

        // Whole-string, case-insensitive matches, so Guide never shadows GuideDetail and the order
        // of the checks does not matter.
        if (session.equalsIgnoreCase(GUIDE)){
            type = SchemeSessionType.Guide;
        }
        else if (session.equalsIgnoreCase(GUIDE_DETAIL)){
            type = SchemeSessionType.GuideDetail;
        }
        else if (session.equalsIgnoreCase(JOURNAL)){
            type = SchemeSessionType.Journal;
        }
        else if (session.equalsIgnoreCase(JOURNAL_DETAIL)){
            type = SchemeSessionType.JournalDetail;
        }
        else if (session.equalsIgnoreCase(FRIEND)){
            type = SchemeSessionType.Friend;
        }
        else if (session.equalsIgnoreCase(FRIEND_DETAIL)){
            type = SchemeSessionType.FriendDetail;
        }
        else if (session.equalsIgnoreCase(COLLECT_STAR)){
            type = SchemeSessionType.CollectStar;
        }
        return type;
    }

    public String getLastComponent(){
        return data.getLastPathSegment();
    }

    public Set<String> getParametersKey(){
        return data.getQueryParameterNames();
    }

    public String getParameterValue(String key){
        // Returns null when the key is absent.
        return data.getQueryParameter(key);
    }
}
