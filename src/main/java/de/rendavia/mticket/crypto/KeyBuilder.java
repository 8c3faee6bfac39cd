package de.rendavia.mticket.crypto;

/**
 * Builds the raw key material for CipherUtil.
 */
public interface KeyBuilder {
    byte[] build();
}
