package com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate;

/**
 * Base class of the beans stored through HibernateWrapperComponent: each names its table, the
 * column that identifies its user, and that user.
 */
public class HibernateBase
{
	private String m_tableName;
	private String m_uidCol;
	private String m_uid;

	public void setTableName(String tableName)
	{
		m_tableName = tableName;
	}

	public void setUidCol(String uidCol)
	{
		m_uidCol = uidCol;
	}

	public void setUID(String uid)
	{
		m_uid = uid;
	}
}
