package com.hp.nis.idm.agent.dcmgr;

/**
 * A named cache object with the dbid that the deploying server gave it.
 */
public class DMObject
{
	private String m_name;
	private String m_dbid;

	public DMObject(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public void setDbid(String dbid)
	{
		m_dbid = dbid;
	}

	public String getDbid()
	{
		return m_dbid;
	}
}
