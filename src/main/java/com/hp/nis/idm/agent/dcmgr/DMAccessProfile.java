package com.hp.nis.idm.agent.dcmgr;

/**
 * An access profile: the VLAN, quality of service, bandwidth bounds and ACL given to a session.
 */
public class DMAccessProfile extends DMObject
{
	private String m_vlanID;
	private int m_qos;
	private int m_bwInMin;
	private int m_bwInMax;
	private int m_bwOutMin;
	private int m_bwOutMax;
	private String m_acl;

	public DMAccessProfile(String name, String vlanID, int qos, int bwInMin, int bwInMax, int bwOutMin,
			int bwOutMax, String acl)
	{
		super(name);
		m_vlanID = vlanID;
		m_qos = qos;
		m_bwInMin = bwInMin;
		m_bwInMax = bwInMax;
		m_bwOutMin = bwOutMin;
		m_bwOutMax = bwOutMax;
		m_acl = acl;
	}

	public String toString()
	{
		return "vlan " + m_vlanID + " qos " + m_qos + " in " + m_bwInMin + "-" + m_bwInMax + " out " + m_bwOutMin
				+ "-" + m_bwOutMax + " acl " + m_acl;
	}
}
