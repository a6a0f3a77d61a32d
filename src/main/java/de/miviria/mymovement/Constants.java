package de.miviria.mymovement;

public class Constants {

    /**
     * Marks an absent value. It is null, so test it with == and not equals.
     */
    public static final String UNSET_VALUE = null;
}
