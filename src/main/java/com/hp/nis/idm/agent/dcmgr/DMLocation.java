/*
 * Collects where a location applies: ports per device name, plus lists of BSSIDs and access-point
 * MACs.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A location: device ports, wireless BSSIDs and access-point MAC addresses.
 */
public class DMLocation extends DMObject
{
	/**
	 * Keeps devices in the order they were added, for toString; adding the same device name again
	 * replaces its earlier ports.
	 */
	private LinkedHashMap<String, DMDevicePorts> m_devices = new LinkedHashMap<String, DMDevicePorts>();
	private ArrayList<String> m_bssids = new ArrayList<String>();
	private ArrayList<String> m_apMacs = new ArrayList<String>();

	public DMLocation(String name)
	{
		super(name);
	}

	public void includeBssId(String bssid)
	{
		m_bssids.add(bssid);
	}

	public void includeApMac(String apMac)
	{
		m_apMacs.add(apMac);
	}

	public void includeDevice(String device, DMDevicePorts ports)
	{
		m_devices.put(device, ports);
	}

	public String toString()
	{
		return "devices " + m_devices + " bssids " + m_bssids + " apmacs " + m_apMacs;
	}
}
