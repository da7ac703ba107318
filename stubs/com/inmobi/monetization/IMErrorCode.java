// Stand-in for the InMobi SDK's error codes.
package com.inmobi.monetization;

public enum IMErrorCode {
    DO_MONETIZE, DO_NOTHING, INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
}
