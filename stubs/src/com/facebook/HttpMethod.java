// Stand-in for the Facebook SDK (not served by any registry): the method of a Graph call.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
