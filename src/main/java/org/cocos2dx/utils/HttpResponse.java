package org.cocos2dx.utils;

/**
 * Result stored per id. HttpManager always leaves responseHeaders null.
 */
class HttpResponse
{
    int responseCode;
    String responseHeaders;
    byte[] responseBody;
}
