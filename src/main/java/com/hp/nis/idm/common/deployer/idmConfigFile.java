package com.hp.nis.idm.common.deployer;

/**
 * Element and attribute names of the IDM configuration file. A rule element's attributes are
 * read as they stand, so the rule names below are also the keys of a rule's Hashtable.
 */
public class idmConfigFile
{
	/* elements */
	public static final String REALM = "realm";
	public static final String ACCESS_PROFILE = "accessProfile";
	public static final String TIME = "timeSpan";
	public static final String LOCATION = "location";
	public static final String DEVICE = "device";
	public static final String AP_MAC = "apMac";
	public static final String ACL = "acl";
	public static final String ACE = "ace";
	public static final String RULE = "rule";
	public static final String GLOBAL_RULE = "globalRule";

	/* attributes of realms, profiles, groups, users, ACLs and ACEs */
	public static final String NAME = "name";
	public static final String DBID = "dbid";
	public static final String IS_DEFAULT = "isDefault";
	public static final String VLAN_ID = "vlanID";
	public static final String QOS = "qos";
	public static final String BW_IN_MIN = "bwInMin";
	public static final String BW_IN_MAX = "bwInMax";
	public static final String BW_OUT_MIN = "bwOutMin";
	public static final String BW_OUT_MAX = "bwOutMax";
	public static final String USER_GROUP = "group";
	public static final String SYSTEMS = "systems";
	public static final String CMD = "cmd";
	public static final String PRI = "pri";

	/* attributes of a policy group's rules */
	public static final String RULE_PROFILE_NAME = "profile";
	public static final String RULE_LOCATION = "location";
	public static final String RULE_TIME = "time";
	public static final String RULE_SYSTEM = "system";
	public static final String RULE_HI = "hi";
	public static final String ANY_LOCATION = "anyLocation";
	public static final String ANY_TIME = "anyTime";
	public static final String ESSID = "essid";

	/* attributes of a time span */
	public static final String ALL_DAY = "allDay";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String NO_END_DATE = "noEndDate";
	public static final String WEEK_DAY_PATTERN = "weekDayPattern";
	public static final String HOLIDAYS = "holidays";

	/* attributes of a realm's global rules */
	public static final String G_RULE_SQNO = "sequenceNum";
	public static final String G_RULE_PROFILE_NAME = "profile";
	public static final String G_RULE_LOCATION = "location";
	public static final String G_RULE_TIME = "time";
	public static final String G_RULE_ANY_LOCATION = "anyLocation";
	public static final String G_RULE_ANY_TIME = "anyTime";
	public static final String G_RULE_ALL_USERS = "allUsers";
	public static final String G_RULE_USER = "user";
	public static final String G_RULE_GROUP = "group";
	public static final String G_RULE_HI = "hi";
	public static final String G_RULE_ESSID = "essid";
	public static final String G_SYSTEM = "system";
}
