/*
 * A checked exception that carries only a message.
 */
package com.renrovel.exceptions;

public class SZ_AppTrackException extends Exception {
    public SZ_AppTrackException(String message) {
        super(message);
    }
}
