package com.quaralia.pagerouter.core.exception;

/**
 * Thrown when no route is registered for a path.
 */
public class NoRouteFoundException extends RuntimeException {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
