package com.hp.nis.idm.agent.dcmgr;

import java.util.Hashtable;

/**
 * A table of one kind of cache object.
 */
public class DMHashtable extends Hashtable<Object, Object>
{
}
