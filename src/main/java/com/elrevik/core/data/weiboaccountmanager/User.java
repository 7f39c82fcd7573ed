package com.elrevik.core.data.weiboaccountmanager;

/**
 * A Weibo user as the friends and user APIs return it; Gson fills it from the reply's JSON by
 * field name. idstr is the user id as a string, which the friend search sends to the server.
 */
public class User {

    public String idstr;
}
