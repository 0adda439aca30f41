package com.welvibex.uploader.client.applicationconnection;

import com.welvibex.utcs.webservice.AuthenticationService;
import com.welvibex.utcs.webservice.AuthenticationServiceBind;
import com.welvibex.utcs.webservice.ConfigurationServiceBind;
import com.welvibex.utcs.webservice.ProductionTestServiceBind;
import com.welvibex.utcs.webservice.WSAuthenticationData;
import com.welvibex.utcs.webservice.WSLoginResult;
import com.welvibex.utcs.webservice.WSSystemInfo;

import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

/**
 * Connection to the controller application through its web services at <code>http://&lt;host&gt;</code>;
 * the host may carry a port (<code>127.0.0.1:8080</code>).
 */
public class WebServiceConnection implements ApplicationConnection {

    /** The name under which the client logs in. */
    private static final String APPLICATION_NAME = "fwl-client";

    /**
     * The web services are served by the controller application only, which the language bundle
     * names APPLICATION_TYPE_1; no service reports another type.
     */
    private static final int CONTROLLER_APPLICATION_TYPE = 1;

    /**
     * Milliseconds. It also bounds the wait after a reboot: 5000 / 100 gives 50 polls of 100 ms.
     */
    private static final int TIMEOUT = 5000;

    /** Delay the application waits before it reboots into the firmware loader. */
    private static final int REBOOT_DELAY = 1000;

    private String user;
    private String password;
    private String root;
    private AuthenticationService authentication;
    private boolean authenticated;

    WebServiceConnection(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Logs in. The port travels in the host; the callers pass their timeout.
     */
    public ConnectionResult connect(String host, int timeout) {
        root = "http://" + host;
        // The login state is cleared before trying, so a failed connect leaves isAuthenticated()
        // false.
        authenticated = false;
        try {
            authentication = AuthenticationServiceBind.bind(root);
            WSLoginResult result = authentication.authenticate(new WSAuthenticationData(user, password, APPLICATION_NAME));
            if (result.loginWasSuccessful) {
                authenticated = true;
                return ConnectionResult.ESTABLISHED;
            }
            // Account and rights failures are checked before connection restrictions; any other
            // unsuccessful result is FAILED.
            if (result.loginFailedDueToAccountInvalid || result.loginFailedDueToInsufficientUserRights)
                return ConnectionResult.DENIED_BY_APPLICATION;
            if (result.loginFailedDueToConnectionRestrictions)
                return ConnectionResult.DENIED_BY_HOST;
            return ConnectionResult.FAILED;
        } catch (Exception e) {
            // A timeout may arrive wrapped in other exceptions, so the whole cause chain is
            // searched.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SocketTimeoutException)
                    return ConnectionResult.TIMEOUT;
            }
            return ConnectionResult.FAILED;
        }
    }

    public ApplicationInfo getApplicationInfo() {
        try {
            WSSystemInfo system = ConfigurationServiceBind.bind(root).getSystemInfo();
            // A failure of either service call gives null, never a partly filled info.
            int productType = ProductionTestServiceBind.bind(root).getProductInformation().getProductType();
            int[] version = numbers(system.version, 3);
            int[] hwRevision = numbers(system.hwRevision, 2);
            return new ApplicationInfo(system.brand, productType, CONTROLLER_APPLICATION_TYPE,
                    version[0], version[1], version[2], hwRevision[0], hwRevision[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The numbers of a dotted text such as "1.2.3"; a missing or unreadable part is 0. */
    private static int[] numbers(String dotted, int count) {
        int[] result = new int[count];
        StringTokenizer tokens = new StringTokenizer(dotted == null ? "" : dotted, ".");
        for (int i = 0; i < count && tokens.hasMoreTokens(); i++) {
            try {
                result[i] = Integer.parseInt(tokens.nextToken().trim());
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Asks the application to reboot into the firmware loader and waits (at most the timeout) until
     * it no longer answers.
     *
     * @return whether the application accepted; the login ends with it
     */
    public boolean rebootIntoFirmwareLoader() {
        try {
            ConfigurationServiceBind.bind(root).delayedReboot(REBOOT_DELAY);
            // The login counts as ended once the reboot is accepted, so disconnect() does not try
            // to log out of a rebooting application.
            authenticated = false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Binds every 100 ms, up to 50 times; the first bind that throws ends the wait. True
            // is returned either way once the reboot was accepted.
            for (int i = 0; i < TIMEOUT / 100; i++) {
                Thread.sleep(100);
                AuthenticationServiceBind.bind(root);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /** Logs out. */
    public void disconnect() {
        if (authentication != null && authenticated) {
            try {
                authentication.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        authenticated = false;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public int getTimeout() {
        return TIMEOUT;
    }

    public String getName() {
        return root;
    }
}
