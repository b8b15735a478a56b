package com.hp.nis.idm.agent.dcmgr;

/**
 * The host-integrity condition of a rule.
 */
public class DMHi
{
	private String m_hi;

	public DMHi(String hi)
	{
		m_hi = hi;
	}

	public String toString()
	{
		return m_hi;
	}
}
