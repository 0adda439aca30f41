package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

/**
 * a resource value is the "value" for a
 * resource.
 */
public abstract class WSResourceValue implements Serializable {
    public abstract void visit(WSResourceValueVisitor v);
}
