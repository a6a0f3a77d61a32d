package de.miviria.mymovement;

public class Constants {

    /**
     * Value of the FNCDEBUG header. While it is null, no debug header is sent.
     */
    public static final String DEBUG_HASH = null;
}
