package csdk.glucentralservices.network;

/**
 * Result of an HTTP exchange: code 0 means no response was received.
 */
public class NetworkResponse {
    /**
     * An HTTP status, or 0 when no response arrived.
     */
    public final int code;
    public final byte[] body;
    /** The response's Content-MD5 header, or null. */
    public final String integrityCode;

    public NetworkResponse(int code, byte[] body, String integrityCode) {
        this.code = code;
        this.body = body;
        this.integrityCode = integrityCode;
    }
}
