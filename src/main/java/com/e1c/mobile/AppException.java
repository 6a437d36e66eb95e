/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.e1c.mobile;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
