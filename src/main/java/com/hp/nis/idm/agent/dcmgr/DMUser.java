package com.hp.nis.idm.agent.dcmgr;

/**
 * A user of a realm, bound to an access policy group.
 */
public class DMUser extends DMObject
{
	private DMAPGroup m_apg;
	private String m_systems;

	public DMUser(String name, DMAPGroup apg, String systems)
	{
		super(name);
		m_apg = apg;
		m_systems = systems;
	}

	/**
	 * A copy for a cache clone, bound to the same group.
	 */
	DMUser(DMUser user)
	{
		this(user.getName(), user.m_apg, user.m_systems);
		setDbid(user.getDbid());
	}

	public void setAPG(DMAPGroup apg)
	{
		m_apg = apg;
	}

	public DMAPGroup getAPG()
	{
		return m_apg;
	}

	public String toString()
	{
		return "group " + (m_apg == null ? null : m_apg.getName());
	}
}
