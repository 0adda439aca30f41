/*
 * Double-dispatch target for resource values: each value's visit calls the overload matching its
 * own type, so an implementer must handle all twelve value kinds, and a new kind needs a new
 * overload here.
 */
package com.welvibex.utcs.webservice.values;

public interface WSResourceValueVisitor {
    public void visited(WSBooleanValue bool);
    public void visited(WSDateValue val);
    public void visited(WSEnumValue val);
    public void visited(WSIntegerValue val);
    public void visited(WSSceneDimmerValue val);
    public void visited(WSSceneRelayValue val);
    public void visited(WSSceneShutterSimpleValue val);
    public void visited(WSTimeValue val);
    public void visited(WSTimerValue val);
    public void visited(WSWeekdayValue day);
    public void visited(WSFloatingPointValue val);
    public void visited(WSPhoneNumberValue val);
}
