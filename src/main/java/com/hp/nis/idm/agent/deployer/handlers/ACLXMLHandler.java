/*
 * Holds the ACLs read from a configuration file: each has a name, a dbid and a list of command and
 * priority entries.
 */
package com.hp.nis.idm.agent.deployer.handlers;

import java.util.ArrayList;

/**
 * The ACLs of a configuration file, each with its ACEs.
 */
public class ACLXMLHandler
{
	public static class IDMACL
	{
		private String m_name;
		private String m_dbid;
		private ArrayList<IDMACE> m_aces = new ArrayList<IDMACE>();

		public IDMACL(String name, String dbid)
		{
			m_name = name;
			m_dbid = dbid;
		}

		public String getName()
		{
			return m_name;
		}

		public String getDbid()
		{
			return m_dbid;
		}

		/**
		 * Returns the list itself, so callers fill an ACL by adding ACEs to it directly.
		 */
		public ArrayList<IDMACE> getAces()
		{
			return m_aces;
		}
	}

	public static class IDMACE
	{
		private String m_cmd;
		private int m_pri;

		public IDMACE(String cmd, int pri)
		{
			m_cmd = cmd;
			m_pri = pri;
		}

		public String getCmd()
		{
			return m_cmd;
		}

		public int getPri()
		{
			return m_pri;
		}
	}
}
