/*
 * Unchecked exception with no fields or constructors of its own.
 */
package com.wellalin.trafficsensors2;

public class TooManyDetectionsInListException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
