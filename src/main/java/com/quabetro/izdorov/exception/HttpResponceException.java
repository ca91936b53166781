/*
 * Builds the exception either from a message used as given or from a status code. For a status
 * code, getMessageId picks a string resource, and ResourceManager reads its text at construction
 * time.
 */
package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;

/**
 * The backend answered with an error status. The message is either the server's own error text or
 * the text for the status code; unknown codes get the generic 999 text.
 */
public class HttpResponceException extends Exception {

    public HttpResponceException(String message) {
        super(message);
    }

    public HttpResponceException(int status) {
        // The lookup runs inside the super call, before the object exists, which is why
        // getMessageId has to be static.
        super(ResourceManager.getStringValue(getMessageId(status)));
    }

    private static int getMessageId(int status) {
        // Example: a status equal to ERROR_HTTP_CODE_409 gets error_http_code_409. A status
        // matching none of the eleven constants gets error_http_code_999.
        switch (status) {
            case Constants.ERROR_HTTP_CODE_401:
                return R.string.error_http_code_401;
            case Constants.ERROR_HTTP_CODE_409:
                return R.string.error_http_code_409;
            case Constants.ERROR_HTTP_CODE_500:
                return R.string.error_http_code_500;
            case Constants.ERROR_HTTP_CODE_903:
                return R.string.error_http_code_903;
            case Constants.ERROR_HTTP_CODE_921:
                return R.string.error_http_code_921;
            case Constants.ERROR_HTTP_CODE_922:
                return R.string.error_http_code_922;
            case Constants.ERROR_HTTP_CODE_923:
                return R.string.error_http_code_923;
            case Constants.ERROR_HTTP_CODE_924:
                return R.string.error_http_code_924;
            case Constants.ERROR_HTTP_CODE_925:
                return R.string.error_http_code_925;
            case Constants.ERROR_HTTP_CODE_926:
                return R.string.error_http_code_926;
            case Constants.ERROR_HTTP_CODE_927:
                return R.string.error_http_code_927;
            default:
                return R.string.error_http_code_999;
        }
    }
}
