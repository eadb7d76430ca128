// Stand-in for xUtils 2's DbException, written for this project.
package com.lidroid.xutils.exception;

/**
 * A database operation of DbUtils that failed.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
