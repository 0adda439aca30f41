package com.caldevan;

/**
 A minimal qualified name made of a namespace URI and a local part.
 */
public class QName
{

    private String namespaceURI;
    private String localPart;

    /**
     Creates a QName given a namespace and a local part.
     <p>It is important to note that the contract of the equals method depends on the namespace. If the namespace is null
     then the equality is based entirely on the localPart. If the namespace is not null and the localPart is null then equality is based on the
     namespace. If both the namespace and localPart is not null then equality is based on both.
     @param namespaceURI
     @param localPart
     */
    public QName(String namespaceURI, String localPart)
    {
        this.namespaceURI = namespaceURI;
        this.localPart = localPart;
    }

    /**
     Returns namespace URI
     @return namespaceURI
     */
    public String getNamespaceURI()
    {
        return namespaceURI;
    }

    /**
     Returns local part
     @return localPart
     */
    public String getLocalPart()
    {
        return localPart;
    }

    /**
     Returns the string representation of the QName in the format of <code>namespaceURI:localPart</code>
     @return string representation of the QName
     */
    public String toString()
    {
        // With no namespace the result is the bare localPart, which may be null. Otherwise "urn:a"
        // and "b" give "urn:a:b".
        if (namespaceURI == null)
        {
            return localPart;
        }
        return new StringBuffer(namespaceURI).append(":").append(localPart).toString();
    }

    /**
     @param obj Object to check for equality
     @return boolean result of the equality
     @see #toString()
     */
    public boolean equals(Object obj)
    {
        // This also returns false for null.
        if (!(obj instanceof QName))
        {
            return false;
        }
        QName qname = (QName) obj;

        /*
         if namespace is null, then match localpart only.
         if localpart is null, then match just the uri.
         */
        if (qname.getNamespaceURI() == null && this.getNamespaceURI() == null
                && qname.getLocalPart() == null && this.getLocalPart() == null)
        {
            return true;
        }
        else if (qname.getNamespaceURI() == null && this.getNamespaceURI() == null
                && qname.getLocalPart() != null && this.getLocalPart() != null
                && qname.getLocalPart().equals(this.getLocalPart()))
        {
            return true;
        }
        else if (qname.getNamespaceURI() != null && this.getNamespaceURI() != null
                && qname.getLocalPart() == null && this.getLocalPart() == null
                && qname.getNamespaceURI().equals(this.getNamespaceURI()))
        {
            return true;
        }
        else if (qname.getNamespaceURI() != null && qname.getLocalPart() != null
                && qname.getNamespaceURI().equals(this.getNamespaceURI())
                && qname.getLocalPart().equals(this.getLocalPart()))
        {
            return true;
        }
        return false;
    }

    /**
     @return a hash code that agrees with equals: built from the namespace and the local part
     */
    public int hashCode()
    {
        return 31 * (namespaceURI == null ? 0 : namespaceURI.hashCode()) + (localPart == null ? 0 : localPart.hashCode());
    }
}
