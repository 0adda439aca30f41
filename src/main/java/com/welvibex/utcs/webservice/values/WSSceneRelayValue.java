/*
 * Describes one relay step in a scene as a delay time and a boolean relay state, both stored as
 * given without validation.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSSceneRelayValue extends WSResourceValue implements Serializable {

    private int m_delayTime;
    private boolean m_relayValue;

    /**
     * Leaves the delay at 0 and the relay state false.
     */
    public WSSceneRelayValue(){ super(); }

    public WSSceneRelayValue(int delayTime, boolean relayValue ){
        m_delayTime = delayTime;
        m_relayValue = relayValue;
    }

    public int getDelayTime(){ return m_delayTime; }
    public void setDelayTime( int delayTime ){ m_delayTime = delayTime; }
    public boolean getRelayValue() { return m_relayValue; }
    public void setRelayValue( boolean relayValue ) { m_relayValue = relayValue; }
    public void visit(WSResourceValueVisitor v) { v.visited(this); }

}
