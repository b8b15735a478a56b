package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.util.TimeSpan;

/**
 * A rule of a policy group: the profile given at a location and time (null for any), for a
 * system, host-integrity condition and ESSID.
 */
public class DMPolicyRule
{
	int m_seqno;
	private DMLocation m_location;
	private TimeSpan m_time;
	DMAccessProfile m_profile;
	private String m_system;
	private DMHi m_hi;
	private String m_essid;

	public DMPolicyRule(int seqno, DMLocation location, TimeSpan time, DMAccessProfile profile, String system,
			DMHi hi, String essid)
	{
		m_seqno = seqno;
		m_location = location;
		m_time = time;
		m_profile = profile;
		m_system = system;
		m_hi = hi;
		m_essid = essid;
	}

	public DMPolicyRule(int seqno, DMAccessProfile profile, String system, DMHi hi, String essid)
	{
		this(seqno, null, null, profile, system, hi, essid);
	}

	public DMPolicyRule(int seqno, TimeSpan time, DMAccessProfile profile, String system, DMHi hi, String essid)
	{
		this(seqno, null, time, profile, system, hi, essid);
	}

	public DMPolicyRule(int seqno, DMLocation location, DMAccessProfile profile, String system, DMHi hi,
			String essid)
	{
		this(seqno, location, null, profile, system, hi, essid);
	}

	public String toString()
	{
		return m_seqno + " " + (m_profile == null ? "no profile" : m_profile.getName());
	}
}
