/*
 * Holds two int identifiers: cod_widget, a constant expression set inline to 2130968576, and
 * preferences, set to 2130968577 in the static block.
 */
package com.misatra.tarot;

public final class Xml {
    public static final int cod_widget = 2130968576;
    public static final int preferences;

    public Xml() {
        super();
    }

    static {
        preferences = 2130968577;
    }
}
