package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;

/**
 * The ports of one device that belong to a location: all of them, or single ports and ranges.
 */
public class DMDevicePorts
{
	private boolean m_allPorts;
	private ArrayList<int[]> m_ranges = new ArrayList<int[]>();

	public DMDevicePorts(boolean allPorts)
	{
		m_allPorts = allPorts;
	}

	public void includePort(int port)
	{
		includeRange(port, port);
	}

	public void includeRange(int from, int to)
	{
		m_ranges.add(new int[] {from, to});
	}

	public String toString()
	{
		if(m_allPorts)
			return "all ports";
		StringBuilder ports = new StringBuilder("ports");
		for(int[] range : m_ranges)
			ports.append(' ').append(range[0] == range[1] ? "" + range[0] : range[0] + "-" + range[1]);
		return ports.toString();
	}
}
