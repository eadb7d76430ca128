// Stand-in for xUtils 2's HttpException, written for this project.
package com.lidroid.xutils.exception;

/**
 * A request that failed: no connection, an I/O error or an HTTP error status.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
