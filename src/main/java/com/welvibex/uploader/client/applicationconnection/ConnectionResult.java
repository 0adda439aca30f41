/*
 * Fixed set of connection outcomes, each a numeric code with a description. Results are compared
 * by code alone, so a result equals a constant whenever their codes match, whatever the
 * description says.
 */
package com.welvibex.uploader.client.applicationconnection;

public class ConnectionResult {
    private int code;
    public static final ConnectionResult TIMEOUT = new ConnectionResult(1, "timeout");
    public static final ConnectionResult ESTABLISHED = new ConnectionResult(2, "established");
    public static final ConnectionResult DENIED_BY_HOST = new ConnectionResult(3, "denied by host");
    public static final ConnectionResult DENIED_BY_APPLICATION = new ConnectionResult(4, "denied by application");
    public static final ConnectionResult FAILED = new ConnectionResult(5, "failed");
    private String description;

    /**
     * Package-private, so code outside this package can only use the five constants.
     */
    ConnectionResult(int code, String description)
    {
        this.code = code;
        this.description = description;
    }

    public boolean equals(Object obj_) {
       if ( obj_ instanceof ConnectionResult )
       {
            return(this.code == (( ConnectionResult ) obj_).code);
       }
       else
       {
            return(false);
       }
    }

    public String toString()
    {
        // For example, TIMEOUT prints "ConnectionResult: 1, timeout".
        return("ConnectionResult: " + code + ", " + description);
    }
}
