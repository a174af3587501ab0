package csdk.glucentralservices.consent;

/**
 * Receives the consent flow's step events, then its final status.
 */
public interface IConsentListener {
    /** The final consent status, or the error that ended the flow. */
    void onConsentStatusReceived(String consentStatus, Throwable error);

    /** A step of the consent flow, as a JSON object {"event":NAME}. */
    void onConsentEventReceived(String eventInfo);
}
