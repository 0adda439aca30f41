/*
 * Describes one shutter step in a scene as a delay time and a boolean that is true when the target
 * position is up, so no intermediate position can be expressed.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSSceneShutterSimpleValue extends WSResourceValue implements Serializable {

    private int m_delayTime    ;
    private boolean m_isUp ;

    /**
     * Leaves the delay at zero and the flag false, meaning not up.
     */
    public WSSceneShutterSimpleValue(){ super(); }

    public WSSceneShutterSimpleValue(int delayTime, boolean isUp ){
        m_delayTime = delayTime;
        m_isUp      = isUp;
    }

    public int getDelayTime()                    { return m_delayTime;              }
    public void    setDelayTime( int val )       { m_delayTime = val;               }
    public boolean getShutterPositionIsUp()      { return m_isUp;                   }
    public void    setShutterPositionIsUp( boolean value) { m_isUp = value;         }
    public void    visit( WSResourceValueVisitor v ) { v.visited(this); }
}
