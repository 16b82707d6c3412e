// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, EARLY_REFRESH_REQUEST, REQUEST_TIMED_OUT, GDPR_COMPLIANCE_ENFORCED, REPETITIVE_LOAD }

    final StatusCode code;
    final String message;

    public InMobiAdRequestStatus(StatusCode code, String message) { this.code = code; this.message = message; }

    public StatusCode getStatusCode() { return code; }
    public String getMessage() { return message; }
}
