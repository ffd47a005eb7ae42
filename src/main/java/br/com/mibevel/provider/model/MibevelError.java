package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * An error handed to the screens: code is the app's own code (-1 generic, -2 no connection...),
 * httpCode the HTTP status when the server answered, message the server's text when it sent one.
 */
public class MibevelError {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("HttpCode")
    private int httpCode;

    public MibevelError() {
    }

    public MibevelError(int code) {
        this.code = code;
    }

    public MibevelError(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * An error whose title and message are already written for the user.
     */
    public static class TreatedError extends MibevelError {

        @SerializedName("Title")
        private String title;

        public TreatedError(String title, String message) {
            super(message);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
