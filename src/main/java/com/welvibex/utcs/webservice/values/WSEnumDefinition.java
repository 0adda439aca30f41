/*
 * Pairs a definition ID with its enumerator values, set directly through public fields.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSEnumDefinition implements Serializable {
    public int enumeratorDefinitionID;
    public WSEnumValue[] enumeratorValues;
}
