/*
 * Holds access flags as public serializable booleans. Most features come in '_usb', '_internal'
 * and '_external' variants. By default the usb flag is true and the internal and external flags
 * are false, except that every server status and open API flag starts false.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSAccessControl implements Serializable {
    /**
     * Has only a usb variant and starts false.
     */
    public	boolean m_usbLoginRequired_usb = false;
    
    public	boolean m_administrator_usb = true;
    public	boolean m_administrator_internal = false;
    public	boolean m_administrator_external = false;
    
    public	boolean m_treeview_usb = true;
    public	boolean m_treeview_internal = false;
    public	boolean m_treeview_external = false;
    
    public	boolean m_sceneview_usb = true;
    public	boolean m_sceneview_internal = false;
    public	boolean m_sceneview_external = false;
    
    public	boolean m_scenedesign_usb = true;
    public	boolean m_scenedesign_internal = false;
    public	boolean m_scenedesign_external = false;
    
    public	boolean m_serverstatus_usb = false;
    public	boolean m_serverstatus_internal = false;
    public	boolean m_serverstatus_external = false;

    public	boolean m_ihcvisual_usb = true;
    public	boolean m_ihcvisual_internal = false;
    public	boolean m_ihcvisual_external = false;

    public	boolean m_onlinedocumentation_usb = true;
    public	boolean m_onlinedocumentation_internal = false;
    public	boolean m_onlinedocumentation_external = false;

    public	boolean m_websceneview_usb = true;
    public	boolean m_websceneview_internal = false;
    public	boolean m_websceneview_external = false;

    public	boolean m_openapi_usb = false;
    public	boolean m_openapi_internal = false;
    public	boolean m_openapi_external = false;
    /**
     * Carries no usb, internal or external suffix and starts false.
     */
    public	boolean m_openapi_used = false;
}
