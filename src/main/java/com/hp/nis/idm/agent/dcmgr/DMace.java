package com.hp.nis.idm.agent.dcmgr;

/**
 * An access control entry: a command and its priority.
 */
public class DMace
{
	private String m_cmd;
	int m_pri;

	public DMace(String cmd, int pri)
	{
		m_cmd = cmd;
		m_pri = pri;
	}

	public String toString()
	{
		return m_pri + " " + m_cmd;
	}
}
