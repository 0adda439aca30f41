/*
 * Declares a production test service as method signatures: reboot counter, product information,
 * LED cycles, RTC clock, modem and RF checks, cleanups, setting an IHC project from a WSFile,
 * reads and writes of boolean dataline resources, and watchdog and reboot control.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.utcs.webservice.values.WSBooleanValue;

public interface ProductionTestService
{
    int getRebootCounter();
    
    void resetRebootCounter();

    WSProductInformation getProductInformation();
    
    boolean setProductInformation(WSProductInformation productInformation);

    boolean initiateLEDCycleProcedure();
    boolean initiateUSBWorkingLEDCycle();
    /**
     * The RTC time is passed as a long in both the setter and the getter.
     */
    boolean setRTCClock(long datetime);
    long getRTCClock();
    boolean isModemPresent();
    boolean setIHCProject(WSFile project);
    boolean burninCleanUp();
    boolean brandingCleanUp();
    boolean testRFModuleAgainstDevice(long serialNumber);
    
    WSDatalineResource[] getDatalineInputs();
    WSDatalineResource[] getDatalineOutputs();
    WSBooleanValue getValueForBooleanResource(int resourceID);
    WSBooleanValue[] getValuesForBooleanResources(int[] resourceIDs);
    boolean setValueForBooleanResource(int resourceID, WSBooleanValue value);
    boolean setValuesForBooleanResources(int[] resourceIDs, WSBooleanValue[] values);

    void disableWatchDogPinging();
    void reboot(int delay);
}
