package de.rendavia.mticket.model.accesstoken;

/**
 * The integrator's RSA public key modulus the access token is issued for.
 */
public class TokenParams {
    private final String rsa_key_modulus;

    public TokenParams(String rsaKeyModulus) {
        this.rsa_key_modulus = rsaKeyModulus;
    }
}
