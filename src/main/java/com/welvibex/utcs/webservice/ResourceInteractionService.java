/*
 * Declares the operations of a resource interaction service, all keyed by integer resource IDs.
 * They read runtime and initial values singly or in batches, write values, turn value
 * notifications on and off, and wait for value changes from a notification timestamp. They also
 * look up scene positions, enumerator definitions, resource types and dataline resources.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.utcs.webservice.values.WSEnumDefinition;

public interface ResourceInteractionService {

    public WSResourceValueEnvelope getRuntimeValue(int resourceId);

    public WSResourceValueEnvelope[] getRuntimeValues(int[] resourceId);

    public WSResourceValueEnvelope getInitialValue(int resourceId);

    public WSResourceValueEnvelope[] getInitialValues(int[] resourceId);

    public boolean setResourceValue(WSResourceValueEnvelope resourceValue);

    public boolean setResourceValues(WSResourceValueEnvelope[] resourceValues);

    /**
     * Enabling returns value envelopes, while the matching disable call returns only a boolean.
     */
    public WSResourceValueEnvelope[] enableRuntimeValueNotifications(
            int[] resourceId);

    public boolean disableRuntimeValueNotifactions(int[] resourceId);

    public WSResourceValueEnvelope[] enableInitialValueNotifications(
            int[] resourceId);

    public boolean disableInitialValueNotifactions(int[] resourceId);

    /**
     * Takes a notification timestamp as an int and returns an array of envelopes, the same shape
     * as the enable calls return.
     */
    public WSResourceValueEnvelope[] waitForResourceValueChanges(
            int notificationTimestamp);

    public WSSceneResourceIdAndLocationURLs[] getSceneGroupResourceIdAndPositions(
            int sceneGroupResourceId);

    public WSSceneResourceIdAndLocationURLs getScenePositionsForSceneValueResource(
            int sceneValueResourceId);

    public WSEnumDefinition[] getEnumeratorDefinitions();

    public String getResourceType(int resourceId);

    public WSDatalineResource[] getExtraDatalineInputs();

    public WSDatalineResource[] getExtraDatalineOutputs();

    public WSDatalineResource[] getAllDatalineInputs();

    public WSDatalineResource[] getAllDatalineOutputs();

}
