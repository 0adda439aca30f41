/*
 * Describes one dimmer step in a scene: a target percentage plus delay and ramp times, all plain
 * ints with no range or unit enforced here.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSSceneDimmerValue extends WSResourceValue implements Serializable {
    private int m_dimmerPercentage;
    private int m_delayTime;
    private int m_rampTime;

    public WSSceneDimmerValue(){ super(); }

    /**
     * Parameter order is percentage, delay, ramp; the two time arguments share a type, so swapping
     * them compiles silently.
     */
    public WSSceneDimmerValue( int dimmerPercentage, int delayTime, int rampTime ){
        m_dimmerPercentage = dimmerPercentage;
        m_delayTime = delayTime;
        m_rampTime  = rampTime;
    }

    public int getDelayTime() { return m_delayTime; }
    public void setDelayTime(int delayTime) { m_delayTime = delayTime; }
    public int getDimmerPercentage() { return m_dimmerPercentage; }
    public void setDimmerPercentage(int percentage ) { m_dimmerPercentage = percentage; }
    public int getRampTime() { return m_rampTime; }
    public void setRampTime( int rampTime) { m_rampTime = rampTime; }
    public void visit(WSResourceValueVisitor v) { v.visited(this); }
}
