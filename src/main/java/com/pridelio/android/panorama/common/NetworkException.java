/*
 * IOException that carries an errorCode and errorMessage for BaseObserver to turn into toasts. The
 * message-only constructor leaves errorCode at 0 and errorMessage null.
 */
package com.pridelio.android.panorama.common;

import java.io.IOException;

public class NetworkException extends IOException {
    public String errorMessage;
    public int errorCode;

    public NetworkException(int errorCode,String errorMessage) {
        super(errorMessage);
        this.errorMessage=errorMessage;
        this.errorCode=errorCode;
    }
    public NetworkException(String   errorMessage) {
        super(errorMessage);
    }
}
