package stubs.shop;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

/**
 * Stands in for the ticket backend's signing service: signs a ticket's meta and template texts
 * (SHA256withRSA, Base64) with the key in ticket-signing.properties and hands out its certificate,
 * as TicketSignatureVerifier checks them.
 */
public final class TicketSigner {
    private final String certificate;
    private final PrivateKey key;

    public TicketSigner() throws IOException, GeneralSecurityException {
        Properties properties = new Properties();
        try (InputStream in = TicketSigner.class.getResourceAsStream("ticket-signing.properties")) {
            if (in != null) {
                properties.load(in);
            } else {
                try (InputStream file = new java.io.FileInputStream("stubs/shop/ticket-signing.properties")) {
                    properties.load(file);
                }
            }
        }
        certificate = properties.getProperty("certificate");
        byte[] der = Base64.getDecoder().decode(properties.getProperty("private_key"));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** The certificate as the ticket's "certificate" field carries it (Base64 DER). */
    public String getCertificate() {
        return certificate;
    }

    /** The Base64 SHA256withRSA signature of the text's UTF-8 bytes. */
    public String sign(String text) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
