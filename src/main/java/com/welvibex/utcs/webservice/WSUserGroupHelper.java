/*
 * Provides two predefined WSUserGroup constants and maps a group type string to a group. For a
 * known type it returns the shared constant; for any other type it builds a new instance.
 */
package com.welvibex.utcs.webservice;

public final class WSUserGroupHelper
{
    public static final WSUserGroup ADMINISTRATORS = new WSUserGroup("text.usermanager.group_administrators");
    public static final WSUserGroup USERS = new WSUserGroup("gtext.users");

    /**
     * Holds USERS then ADMINISTRATORS, the set that createInstance searches in order.
     */
    private static WSUserGroup[] groups = new WSUserGroup[]
            {
                    USERS,
                    ADMINISTRATORS
            };

    // ----------------------------------------------------------------------------------
    // Static Methods
    // ----------------------------------------------------------------------------------

    public static WSUserGroup createInstance(String type)
    {
        // A type matching a known group's getType returns that shared instance, so "gtext.users"
        // yields USERS itself. An unmatched type, including null, creates a new WSUserGroup each
        // call.
        WSUserGroup userGroup = null;

        for (int i = 0; i < groups.length; i++)
        {
            if ((type != null) && type.equals(groups[i].getType()))
            {
                userGroup = groups[i];
                break;
            }
        }

        if (userGroup == null)
        {
            userGroup = new WSUserGroup(type);
        }

        return userGroup;
    }

    /**
     * Returns the internal array itself, so writing into it changes what createInstance will
     * match.
     */
    public static WSUserGroup[] getGroups()
    {
        return groups;
    }
}
