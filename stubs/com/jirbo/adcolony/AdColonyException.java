// Stand-in for the AdColony SDK's exception.
package com.jirbo.adcolony;

public class AdColonyException extends RuntimeException {
    public AdColonyException(String message) {
        super(message);
    }
}
