package com.welvibex.uploader.client.applicationconnection;

/**
 * Makes the connections to the controller application.
 */
public class ApplicationConnectionFactory {

    /** The account used when the user gives none, the one the connect dialog proposes. */
    public static final String DEFAULT_USER = "admin";
    /**
     * Paired with DEFAULT_USER; createConnection() without arguments logs in with both.
     */
    public static final String DEFAULT_PASSWORD = "admin";

    /**
     * Created when the class loads; getInstance() always returns this one.
     */
    private static ApplicationConnectionFactory instance = new ApplicationConnectionFactory();

    public static ApplicationConnectionFactory getInstance() {
        return instance;
    }

    public ApplicationConnection createConnection(String user, String password) {
        return new WebServiceConnection(user, password);
    }

    public ApplicationConnection createConnection() {
        return createConnection(DEFAULT_USER, DEFAULT_PASSWORD);
    }
}
