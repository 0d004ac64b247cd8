// Stand-in for authlib's profile property (authlib is not served here).
package com.mojang.authlib.properties;

public class Property {
    private final String value;
    private final String signature;

    public Property(String name, String value) {
        this(name, value, null);
    }

    /**
     * Drops the name, which authlib's Property keeps.
     */
    public Property(String name, String value, String signature) {
        this.value = value;
        this.signature = signature;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
