/*
 * Serializable class that declares nothing, so its instances hold no state of their own.
 */
package com.welvibex.utcs.webservice;

public class WSProjectInfo implements java.io.Serializable
{
}
