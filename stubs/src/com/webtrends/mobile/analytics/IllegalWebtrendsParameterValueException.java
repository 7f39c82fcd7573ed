// Stand-in for Webtrends analytics (not served by any registry): the error its tracking calls declare.
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {

    public IllegalWebtrendsParameterValueException(String message) {
        super(message);
    }
}
