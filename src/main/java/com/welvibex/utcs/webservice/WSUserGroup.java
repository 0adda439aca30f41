package com.welvibex.utcs.webservice;

/**
 * A group a user belongs to, named by its type. Two groups are equal when their types are.
 */
public class WSUserGroup implements java.io.Serializable
{
    private String m_type;

    /**
     * Leaves the type null until setType is called.
     */
    public WSUserGroup()
    {
    }

    public WSUserGroup(String type)
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof WSUserGroup))
        {
            return false;
        }
        String otherType = ((WSUserGroup) obj).m_type;
        // Two null types are equal; hashCode gives 0 for null to match. The hash follows the type,
        // so setType on a group inside a hashed set moves its hash.
        return m_type == null ? otherType == null : m_type.equals(otherType);
    }

    public int hashCode()
    {
        return m_type == null ? 0 : m_type.hashCode();
    }
}
