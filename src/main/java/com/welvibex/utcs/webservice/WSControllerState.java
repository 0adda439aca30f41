/*
 * Serializable class that declares no fields or methods; only its default constructor exists.
 */
package com.welvibex.utcs.webservice;

public class WSControllerState implements java.io.Serializable
{
}
