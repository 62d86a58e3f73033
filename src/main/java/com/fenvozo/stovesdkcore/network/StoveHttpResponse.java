package com.fenvozo.stovesdkcore.network;

/**
 * HTTP status code and body of one StoveUrlRequest call. The body stays null when the server
 * answers with an error status.
 */
public class StoveHttpResponse {

    private int returnCode;
    private String returnMessage;

    public StoveHttpResponse() {
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
