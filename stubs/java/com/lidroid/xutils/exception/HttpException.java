package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: an I/O error or an HTTP status of 300 or more.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
