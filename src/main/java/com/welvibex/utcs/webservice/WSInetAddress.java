/*
 * Stores an IPv4 address as one int with the first octet in the high byte, and converts to and
 * from InetAddress.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class WSInetAddress implements Serializable {
	private int m_ip_addr;
	
	public WSInetAddress(){
		
	}
	
	public WSInetAddress(final InetAddress ipaddr){
		final byte[] tmp = ipaddr.getAddress();
		m_ip_addr = 0;
		for(int i=0;i<4;i++) {
		    m_ip_addr |=  (tmp[i] & 255) << (8*(3-i));
		}
	}
	
	public InetAddress toInetAddress() {
		final byte[] tmp = new byte[4];
		for(int i=0;i<4;i++) {
		    tmp[i] = (byte) ((m_ip_addr >> (8*(3-i))) & 255);
		}
		
		InetAddress inet = null;
		try {
		    inet = InetAddress.getByAddress(tmp);
		}
		catch (UnknownHostException e) {
		    e.printStackTrace();
		}
		return inet;
	}
	
	public void setIpAddress(int ipaddr) {
		m_ip_addr = ipaddr;
	}
	
	public int getIpAddress() {
		return m_ip_addr;
	}
}
