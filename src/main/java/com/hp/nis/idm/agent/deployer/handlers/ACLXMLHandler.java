package com.hp.nis.idm.agent.deployer.handlers;

import com.hp.nis.idm.common.deployer.idmConfigFile;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the ACLs of a configuration file, each with its ACEs, as a SAX parser reads it.
 */
public class ACLXMLHandler extends DefaultHandler
{
	private ArrayList<IDMACL> m_acls = new ArrayList<IDMACL>();

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if(qName.equals(idmConfigFile.ACL))
			m_acls.add(new IDMACL(attributes.getValue(idmConfigFile.NAME), attributes.getValue(idmConfigFile.DBID)));
		else if(qName.equals(idmConfigFile.ACE))
			m_acls.get(m_acls.size() - 1).getAces().add(new IDMACE(attributes.getValue(idmConfigFile.CMD),
					Integer.parseInt(attributes.getValue(idmConfigFile.PRI))));
	}

	public ArrayList<IDMACL> getACLs()
	{
		return m_acls;
	}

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
