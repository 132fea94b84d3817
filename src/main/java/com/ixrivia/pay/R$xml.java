package com.ixrivia.pay;

/**
 * These fields are XML resource IDs of type 0x14. For example, 2132017153 is 0x7F140001, which is
 * entry 1 of that type.
 */
public final class R$xml {
    public static final int network_security_config = 2132017153;
    public static final int standalone_badge = 2132017156;
    public static final int standalone_badge_gravity_bottom_end = 2132017157;
    public static final int standalone_badge_gravity_bottom_start = 2132017158;
    public static final int standalone_badge_gravity_top_start = 2132017159;
    public static final int standalone_badge_offset = 2132017160;
    /**
     * ixrivia_provider_paths is an XML resource referenced by its ID. Renaming the field breaks any
     * reference to it by name.
     */
    public static final int ixrivia_provider_paths = 2132017164;
}
