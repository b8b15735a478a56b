/*
 * Exercises RADIUSConfiguration against the radcheck table reached through
 * HibernateWrapperComponent. Each test empties the table, seeds rows with insert, calls one
 * operation and compares the whole table as sorted text lines. The tests show that addUser and
 * delUser match usernames regardless of case, while reconcileUsers compares them with case. They
 * also show that addUser ignores a null or empty name or password.
 */
package com.hp.nis.idm.agent.deployer.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate.HibernateWrapperComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the radius database of hibernate.cfg.xml, whose radcheck rows it replaces.
 */
class RADIUSConfigurationTest
{
	private RADIUSConfiguration radius = new RADIUSConfiguration();

	@BeforeEach
	void emptyTable()
	{
		// Reconciling against an empty list deletes every row, so each test starts from an empty
		// table whatever earlier tests left behind.
		radius.reconcileUsers(new ArrayList());
		assertEquals(List.of(), rows());
	}

	private static void insert(String username, String value)
	{
		radcheck row = new radcheck();
		row.setUserName(username);
		row.setAttribute("Cleartext-Password");
		row.setOp("==");
		row.setValue(value);
		HibernateWrapperComponent.storeObject(row);
	}

	/** the rows, each as username attribute op value, sorted */
	private static List<String> rows()
	{
		// The TreeSet sorts the lines so the comparison does not depend on query order, but
		// identical rows collapse into one line.
		TreeSet<String> rows = new TreeSet<String>();
		for(Object object : HibernateWrapperComponent.getQueryList(null, "radcheck"))
		{
			radcheck row = (radcheck) object;
			rows.add(row.getUserName() + " " + row.getAttribute() + " " + row.getOp() + " " + row.getValue());
		}
		return new ArrayList<String>(rows);
	}

	@Test
	void addUserLeavesOnePasswordRowWhateverTheCaseOfEarlierRows()
	{
		insert("ALICE", "old");
		insert("alice", "older");
		insert("bob", "kept");
		radius.addUser("Alice", "secret");
		// All three earlier rows for any case of alice are replaced by a single User-Password row
		// under the name exactly as given, while bob's row stays untouched.
		assertEquals(List.of("Alice User-Password := secret", "bob Cleartext-Password == kept"), rows());
	}

	@Test
	void addUserWithoutNameOrPasswordChangesNothing()
	{
		insert("carol", "old");
		radius.addUser(null, "secret");
		radius.addUser("", "secret");
		radius.addUser("carol", null);
		radius.addUser("carol", "");
		assertEquals(List.of("carol Cleartext-Password == old"), rows());
	}

	@Test
	void delUserRemovesTheNameWhateverItsCase()
	{
		insert("Dave", "a");
		insert("dave", "b");
		insert("erin", "c");
		radius.delUser("DAVE");
		assertEquals(List.of("erin Cleartext-Password == c"), rows());
	}

	@Test
	void reconcileUsersKeepsOnlyListedNamesComparedWithCase()
	{
		insert("frank", "a");
		insert("Frank", "b");
		insert("grace", "c");
		// Only the exact-case frank survives; Frank and the unlisted grace are deleted.
		radius.reconcileUsers(new ArrayList(List.of("frank")));
		assertEquals(List.of("frank Cleartext-Password == a"), rows());
	}
}
