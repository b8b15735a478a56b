/*
 * Tests DMConfiguration against the live caches held statically by AccessRequestRunner. Those
 * caches last for the whole test run, so each test uses its own realm names. Edits go to pending
 * copies and reach the live caches only on stopDMTransaction. The tests check this, along with the
 * handling of missing realms, groups and bad times, the sorting of ACEs and realm rules, and the
 * main entry point run in a separate JVM.
 */
package com.hp.nis.idm.agent.deployer.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.nis.idm.agent.dcmgr.AccessRequestRunner;
import com.hp.nis.idm.agent.dcmgr.DMAPGroup;
import com.hp.nis.idm.agent.dcmgr.DMCache;
import com.hp.nis.idm.agent.dcmgr.DMUser;
import com.hp.nis.idm.agent.deployer.handlers.ACLXMLHandler;
import com.hp.nis.idm.common.deployer.idmConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DMConfigurationTest
{
	private DMConfiguration dmconf = new DMConfiguration();

	/**
	 * The pending edits are static, so a test that fails before committing would otherwise leak
	 * them into the next test.
	 */
	@AfterEach
	void dropPendingClones()
	{
		DMConfiguration.rollback();
	}

	/**
	 * AccessRequestRunner lower-cases the name, so "tx.example" finds a cache registered as
	 * "Tx.example".
	 */
	private static DMCache live(String realm)
	{
		return AccessRequestRunner.getCacheForRealm(realm);
	}

	private static void newRealm(String realm)
	{
		AccessRequestRunner.newCacheReady(new DMCache(realm));
	}

	/**
	 * Takes alternating keys and values; for example table("a", "1", "b", "2") gives {a=1, b=2}.
	 * An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Hashtable<String, String> table(String... keysAndValues)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(int i = 0; i < keysAndValues.length; i += 2)
			table.put(keysAndValues[i], keysAndValues[i + 1]);
		return table;
	}

	/**
	 * Captures everything printed while run runs; System.out is restored in finally even if run
	 * throws.
	 */
	private static String printed(Runnable run)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Runs DMConfiguration's main in a new JVM with this test's classpath and dmcache.log=true, so
	 * committed caches are printed. Stderr is merged into the output read by the test.
	 */
	private static Process startMain(String file) throws Exception
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Ddmcache.log=true", "-cp",
				System.getProperty("java.class.path"), DMConfiguration.class.getName(), file).redirectErrorStream(true).start();
	}

	@Test
	void mainLoadsTheShippedFileAndAddsThreeUsersButExitsOnABadFile() throws Exception
	{
		Process run = startMain(new File(getClass().getResource("/idmconfig.xml").toURI()).getPath());
		String output = new String(run.getInputStream().readAllBytes());
		// The output is the failure message, so a non-zero exit shows what main printed.
		assertEquals(0, run.waitFor(), output);
		// Each user prints as name=group and its group name, through DMUser.toString inside the
		// users table.
		for(String user : new String[] {"user1", "user2", "user3"})
			assertTrue(output.contains(user + "=group Default Access Policy Group"), output);

		File broken = File.createTempFile("broken", ".xml");
		Files.writeString(broken.toPath(), "<idmConfig><realm name=\"x\">");
		// An unclosed XML file must end the process with exit status 255.
		assertEquals(255, startMain(broken.getPath()).waitFor());
	}

	@Test
	void editsReachTheLiveCacheOnlyOnCommit()
	{
		newRealm("Tx.example");
		DMCache before = live("tx.example");
		dmconf.addAccessProfile("Committed", "1", 0, 0, 0, 0, 0, "", "p1");
		// The edit went to a pending copy, so the cache taken before the commit still lacks the
		// profile.
		assertFalse(before.getprofilesTable().containsKey("Committed"));
		DMConfiguration.stopDMTransaction();
		assertTrue(live("tx.example").getprofilesTable().containsKey("Committed"));

		dmconf.addAccessProfile("RolledBack", "1", 0, 0, 0, 0, 0, "", "p2");
		// Rolls back RolledBack, so it must never reach the live cache.
		DMConfiguration.rollback();
		dmconf.addAccessProfile("Removed", "1", 0, 0, 0, 0, 0, "", "p5");
		// The realm name is upper case, yet it must match the lower-cased key. A profile added
		// before removeRealm does not reach this realm on the next commit, and the realm still has
		// a live cache.
		DMConfiguration.removeRealm("TX.EXAMPLE");
		DMConfiguration.stopDMTransaction();
		assertFalse(live("tx.example").getprofilesTable().containsKey("RolledBack"));
		assertFalse(live("tx.example").getprofilesTable().containsKey("Removed"));
	}

	@Test
	void aRealmWithNoCacheAsksForAFullDeployAndEditsFail()
	{
		String output = printed(() -> {
			// The message is the lower-cased realm name, and the same call must print a request
			// for a full deploy.
			Exception e = assertThrows(DMCacheNotFoundException.class, () -> DMConfiguration.startDMTransaction("Nowhere.example"));
			assertEquals("nowhere.example", e.getMessage());
		});
		assertTrue(output.contains("full deploy"), output);
		// With no cache for the realm, adding or deleting a user or group returns false.
		assertFalse(dmconf.addUser("nowhere.example", "u", "G", null, "1"));
		assertFalse(dmconf.addAPG("G", "nowhere.example", new ArrayList(), "false", "1"));
		assertFalse(dmconf.deleteAPG("G", "nowhere.example"));
		assertFalse(dmconf.delUser("nowhere.example", "u"));
		// With no cache, addRealm returns the realm name it was given.
		assertEquals("nowhere.example", dmconf.addRealm("nowhere.example", "1", "false", new ArrayList()));
	}

	@Test
	void accessProfilesAreAddedToAndDeletedFromEveryRealm()
	{
		newRealm("profiles1.example");
		newRealm("profiles2.example");
		// No realm is named, so the profile is added to every live cache, and is later deleted
		// from each of them.
		dmconf.addAccessProfile("Staff", "10", 1, 0, 100, 0, 100, "acl", "p3");
		DMConfiguration.stopDMTransaction();
		assertTrue(live("profiles1.example").getprofilesTable().containsKey("Staff"));
		assertTrue(live("profiles2.example").getprofilesTable().containsKey("Staff"));

		dmconf.deleteAccessProfile("Staff", "10", 1, 0, 100, 0, 100, "acl");
		DMConfiguration.stopDMTransaction();
		assertFalse(live("profiles1.example").getprofilesTable().containsKey("Staff"));
		assertFalse(live("profiles2.example").getprofilesTable().containsKey("Staff"));
	}

	@Test
	void policyGroupsMakeRejectRebindUsersAndTakeTheirUsersAlong()
	{
		newRealm("apg.example");
		// REJECT and Reject are given as two spellings of the reject profile name. Both come out
		// as REJECT in the group, and the REJECT profile is added to the cache.
		ArrayList rules = new ArrayList(List.of(table(idmConfigFile.RULE_PROFILE_NAME, "REJECT", idmConfigFile.ANY_LOCATION, "x",
				idmConfigFile.ANY_TIME, "x", "sequenceNum", "1"), table(idmConfigFile.RULE_PROFILE_NAME, "Reject",
				idmConfigFile.ANY_LOCATION, "x", idmConfigFile.ANY_TIME, "x", "sequenceNum", "2")));
		assertTrue(dmconf.addAPG("Staff Group", "apg.example", rules, "true", "g1"));
		dmconf.addUser("apg.example", "u1", "Staff Group", null, "u1");
		DMConfiguration.stopDMTransaction();
		DMCache cache = live("apg.example");
		assertTrue(cache.getprofilesTable().containsKey("REJECT"));
		// Rules print as their sequence number and profile name; isDefault "true" appends "
		// default".
		assertEquals("[1 REJECT, 2 REJECT] default", cache.getgroupsTable().get("Staff Group").toString());
		DMUser user = (DMUser) cache.getUsers().get("u1");
		assertSame(cache.getgroupsTable().get("Staff Group"), user.getAPG());

		dmconf.addAPG("Staff Group", "apg.example", rules, "true", "g1");
		// The pending copy has its own user objects, so rebinding in it leaves the live user bound
		// to the old group until the commit.
		assertSame(cache.getgroupsTable().get("Staff Group"), user.getAPG());
		DMConfiguration.stopDMTransaction();
		cache = live("apg.example");
		DMAPGroup group = (DMAPGroup) cache.getgroupsTable().get("Staff Group");
		// After the commit, the new live cache's user is bound to the new group object.
		assertSame(group, ((DMUser) cache.getUsers().get("u1")).getAPG());

		assertTrue(dmconf.deleteAPG("Staff Group", "apg.example"));
		assertFalse(dmconf.deleteAPG("Missing Group", "apg.example"));
		DMConfiguration.stopDMTransaction();
		assertFalse(live("apg.example").getgroupsTable().containsKey("Staff Group"));
		// Deleting the group also deletes u1, its user.
		assertFalse(live("apg.example").getUsers().containsKey("u1"));
	}

	@Test
	void usersAreAddedOnlyToExistingGroupsUpdatedAndDeleted()
	{
		newRealm("users.example");
		dmconf.addAPG("G", "users.example", new ArrayList(), "false", "g2");
		assertTrue(dmconf.addUser("users.example", "u1", "G", null, "u1"));
		// A user whose group is missing is refused and never reaches the cache.
		assertFalse(dmconf.addUser("users.example", "u2", "Missing", null, "u2"));
		DMConfiguration.stopDMTransaction();
		assertEquals("group G", live("users.example").getUsers().get("u1").toString());
		assertFalse(live("users.example").getUsers().containsKey("u2"));

		dmconf.updateUser("users.example", "u1", "Missing", null, "u1");
		DMConfiguration.stopDMTransaction();
		// Updating to a missing group keeps the user but leaves it with no group.
		assertNull(((DMUser) live("users.example").getUsers().get("u1")).getAPG());

		dmconf.delUser("users.example", "u1");
		DMConfiguration.stopDMTransaction();
		assertFalse(live("users.example").getUsers().containsKey("u1"));
	}

	@Test
	void timesNeedAnEndAfterTheStartUnlessThereIsNoEnd()
	{
		newRealm("times.example");
		// Times are keyed by the dbid passed here, not by a name.
		assertTrue(dmconf.addTime("t1", table(idmConfigFile.START_DATE, "100", idmConfigFile.END_DATE, "200")));
		assertTrue(dmconf.addTime("t2", table(idmConfigFile.START_DATE, "200", idmConfigFile.END_DATE, "100",
				idmConfigFile.NO_END_DATE, "true")));
		// An end of 100 before a start of 200 is refused, unless noEndDate is true as in t2.
		assertFalse(dmconf.addTime("t3", table(idmConfigFile.START_DATE, "200", idmConfigFile.END_DATE, "100")));
		DMConfiguration.stopDMTransaction();
		assertTrue(live("times.example").getTimesTable().containsKey("t1"));
		assertTrue(live("times.example").getTimesTable().containsKey("t2"));
		assertFalse(live("times.example").getTimesTable().containsKey("t3"));
	}

	@Test
	void locationsTakePortsRangesAllPortsBssidsAndApMacsAndAreReportedOnce()
	{
		newRealm("locations.example");
		// From 5 to 5 prints as one port, 1 to 24 as a range, and allPorts "true" as all ports.
		// allPorts "no" gives a device with no ports.
		ArrayList devices = new ArrayList(List.of(table(DMConfiguration.DEVICENAME, "sw1", DMConfiguration.PORTSFROM, "5", DMConfiguration.PORTSTO, "5"),
				table(DMConfiguration.DEVICENAME, "sw2", DMConfiguration.PORTSFROM, "1", DMConfiguration.PORTSTO, "24"),
				table(DMConfiguration.DEVICENAME, "sw3", DMConfiguration.ALLPORTS, "true"),
				table(DMConfiguration.DEVICENAME, "sw4", DMConfiguration.ALLPORTS, "no")));
		dmconf.addLocation("Lobby", "l1", devices, new ArrayList(List.of("bs")), new ArrayList(List.of("ap")));
		// The location is reported on the first commit after it was added.
		assertTrue(printed(DMConfiguration::stopDMTransaction).contains("DMConfiguration: adding location: Lobby"));
		assertEquals("devices {sw1=ports 5, sw2=ports 1-24, sw3=all ports, sw4=ports} bssids [bs] apmacs [ap]",
				live("locations.example").getlocationsTable().get("Lobby").toString());
		// With nothing pending, a second commit must not report the location again.
		assertFalse(printed(DMConfiguration::stopDMTransaction).contains("adding location"));
	}

	@Test
	void aclEntriesAreSortedByPriority()
	{
		newRealm("acls.example");
		ACLXMLHandler.IDMACL acl = new ACLXMLHandler.IDMACL("web", "a1");
		acl.getAces().add(new ACLXMLHandler.IDMACE("permit 80", 30));
		acl.getAces().add(new ACLXMLHandler.IDMACE("deny all", 10));
		acl.getAces().add(new ACLXMLHandler.IDMACE("permit 443", 20));
		dmconf.addACLs(new ArrayList<ACLXMLHandler.IDMACL>(List.of(acl)));
		DMConfiguration.stopDMTransaction();
		// The ACEs were given as 30, 10, 20 and come out sorted as 10, 20, 30. The ACL is keyed by
		// its dbid.
		assertEquals("web [10 deny all, 20 permit 443, 30 permit 80]", live("acls.example").getaclTable().get("a1").toString());
	}

	@Test
	void realmRulesAreSortedBySequenceNumber()
	{
		newRealm("rules.example");
		dmconf.addAccessProfile("Open", "1", 0, 0, 0, 0, 0, "", "p4");
		ArrayList rules = new ArrayList();
		// Rules are given with sequence numbers 3, 1, 2; after the commit the realm lists them as
		// 1, 2, 3.
		for(String sqno : new String[] {"3", "1", "2"})
			rules.add(table(idmConfigFile.G_RULE_SQNO, sqno, idmConfigFile.G_RULE_PROFILE_NAME, "Open", idmConfigFile.G_RULE_ANY_LOCATION, "true",
					idmConfigFile.G_RULE_ANY_TIME, "true", idmConfigFile.G_RULE_ALL_USERS, "true"));
		// The returned string is checked exactly as it stands.
		assertEquals("bliorg", dmconf.addRealm("rules.example", "r1", "true", rules));
		DMConfiguration.stopDMTransaction();
		assertTrue(live("rules.example").print().contains("realm: rules.example default: true"));
		assertTrue(live("rules.example").print().contains(
				"global rules: [1 Open all users, 2 Open all users, 3 Open all users]"));
	}

	@Test
	void delObjectRemovesTheDbidFromEveryRealm()
	{
		newRealm("delete1.example");
		newRealm("delete2.example");
		dmconf.addAccessProfile("Doomed", "1", 0, 0, 0, 0, 0, "", "x1");
		dmconf.addTime("x2", new Hashtable());
		DMConfiguration.stopDMTransaction();
		// Deleting by type name and dbid reaches every realm; times are removed by their dbid key.
		assertTrue(dmconf.delObject("DMAccessProfile", "x1"));
		dmconf.delObject("TimeSpan", "x2");
		DMConfiguration.stopDMTransaction();
		for(String realm : new String[] {"delete1.example", "delete2.example"})
		{
			assertFalse(live(realm).getprofilesTable().containsKey("Doomed"));
			assertFalse(live(realm).getTimesTable().containsKey("x2"));
		}
	}
}
