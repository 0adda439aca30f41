package com.welvibex.common;

/**
 * Sizes and limits shared by the controller's resources.
 */
public final class ResourceConstants
{
    /** Length of the recipient of an SMS notification. */
    public static final int ALLOWED_SMS_PHONENUMBERS = 20;

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private ResourceConstants()
    {
    }
}
