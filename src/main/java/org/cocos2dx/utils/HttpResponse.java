package org.cocos2dx.utils;

/**
 * Result stored per id. responseHeaders holds one "Name: value\n" line per header value.
 */
class HttpResponse
{
    int responseCode;
    String responseHeaders;
    byte[] responseBody;
}
