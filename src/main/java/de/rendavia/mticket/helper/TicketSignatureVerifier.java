/*
 * Checks a ticket in three steps: read its certificate, check the certificate against server time,
 * then check the meta text and then the template text against their own signatures with the
 * certificate's public key. The first failing step ends the check with false and logs a
 * signature-failure event keyed by a purchase id. Because the template check only runs after the
 * meta check passes, one call logs at most one failure event. The verifier holds only the context,
 * which is used for server time and for event logging.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.util.Base64;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.common.TicketEventLogger;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Checks a ticket's meta and template against their signatures (SHA256withRSA, Base64) with the
 * ticket's X.509 certificate (PEM or Base64 DER), which must be valid at server time. Every failure
 * is logged as a ticket_signature_failure event.
 */
public final class TicketSignatureVerifier
{
    /**
     * The signed bytes are the text's UTF-8 encoding, so another charset would give different
     * bytes for non-ASCII text and make matching signatures fail.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;

    public TicketSignatureVerifier(Context context)
    {
        this.context = context;
    }

    /**
     * @return true only if the certificate is readable and valid now and both the meta and the
     *         template text match their signatures.
     */
    public boolean verify(Ticket ticket, BaseTicketMeta meta, TicketTemplate template)
    {
        // Events are keyed by the given meta's purchase id when a meta is passed, else by the
        // ticket's own.
        String eventUid = meta != null ? meta.getPurchaseId() : ticket.getPurchaseId();
        // Declared outside the try so that a certificate that parsed but failed the validity check
        // still reaches the failure event; it stays null when parsing failed.
        X509Certificate certificate = null;
        try {
            certificate = readCertificate(ticket.getCertificate());
            // checkValidity throws when the server time lies before the certificate's start or
            // after its end, which leads to the catch below.
            certificate.checkValidity(new Date(ServerTime.getServerTimeMillis(context)));
        } catch (Exception e) {
            LogCat.e("TicketSignatureVerifier", "certificate: " + e.getMessage());
            // For a certificate failure, the raw certificate text takes the place of the data and
            // there is no signature.
            TicketEventLogger.logEvent(context, TicketEventLogger.createSignatureFailureEvent(eventUid, certificate,
                    ticket.getCertificate(), null));
            return false;
        }
        // The && short-circuits, so a failed meta check skips the template check and its event.
        return verifyPart(eventUid, certificate, ticket.getMeta(), ticket.getMetaSignature())
                && verifyPart(eventUid, certificate, ticket.getTemplate(), ticket.getTemplateSignature());
    }

    private boolean verifyPart(String eventUid, X509Certificate certificate, String data, String signature)
    {
        boolean valid = false;
        // A missing text or signature counts as a failure without attempting the check.
        if (data != null && signature != null) {
            try {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(certificate.getPublicKey());
                verifier.update(data.getBytes(UTF8));
                // A malformed signature makes Base64.decode throw IllegalArgumentException, which
                // is caught below and leaves valid false.
                valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (Exception e) {
                LogCat.e("TicketSignatureVerifier", "verify: " + e.getMessage());
            }
        }
        // The event is logged both for a signature that did not match and for an exception during
        // the check.
        if (!valid) {
            TicketEventLogger.logEvent(context, TicketEventLogger.createSignatureFailureEvent(eventUid, certificate, data, signature));
        }
        return valid;
    }

    private static X509Certificate readCertificate(String text) throws Exception
    {
        // Stripping the PEM markers leaves the Base64 body, so PEM input and bare Base64 DER input
        // decode the same way.
        String body = text.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
        byte[] der = Base64.decode(body, Base64.DEFAULT);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
    }
}
