/*
 * Checks how LADConfiguration switches SQL on and off in a radiusd.conf, judged by file text and
 * by recorded radiusd restarts. Before each test, radiusd.conf and postgresql.conf are copied from
 * stubs/raddb into a temp directory, the static POSTGRES_CONFIG is pointed at the copy, and the
 * record file is cleared. restarts() reads and then deletes that record, so each assertion sees
 * only the calls made since the previous read. Because the class keeps static state across
 * instances, every test that turns LAD on turns it off again before ending.
 */
package com.hp.nis.idm.agent.deployer.interfaces.lad;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs sudo and the stand-in init script of stubs/ at /etc/init.d/radiusd (.ci/run installs
 * both); each test starts and ends with LAD off.
 */
class LADConfigurationTest
{
	/**
	 * Holds the stop and start calls of the radiusd init script, one per line; it is removed
	 * before each test and after each read.
	 */
	private static final Path RECORD = Path.of("/tmp/radiusd-standin.log");
	/**
	 * The basedir system property roots the stubs path when set; otherwise the parent directory is
	 * used.
	 */
	private static final Path STUBS = Path.of(System.getProperty("basedir", ".."), "stubs", "raddb");

	@TempDir
	Path dir;
	private Path radiusConf;
	private Path postgresConf;

	@BeforeEach
	void layStandInFiles() throws Exception
	{
		radiusConf = Files.copy(STUBS.resolve("radiusd.conf"), dir.resolve("radiusd.conf"));
		postgresConf = Files.copy(STUBS.resolve("postgresql.conf"), dir.resolve("postgresql.conf"));
		// POSTGRES_CONFIG is static, so it must be reset here for each test to write to its own
		// copy.
		LADConfiguration.POSTGRES_CONFIG = postgresConf.toString();
		Files.deleteIfExists(RECORD);
	}

	private List<String> restarts() throws Exception
	{
		List<String> calls = Files.exists(RECORD) ? Files.readAllLines(RECORD) : List.of();
		Files.deleteIfExists(RECORD);
		return calls;
	}

	private static void assertLADOn(Path radiusConf, Path postgresConf) throws Exception
	{
		String conf = Files.readString(radiusConf);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
		// the number of uncommented sql lines; on means exactly two.
		assertEquals(2, conf.split("\nsql\n", -1).length - 1, conf);
		assertTrue(conf.contains("\n$INCLUDE ${confdir}/postgresql.conf"), conf);
		String postgres = Files.readString(postgresConf);
		assertTrue(postgres.contains("\tlogin =\"radius\"\n\tpassword =\"radpass\"\n"), postgres);
	}

	private static void assertLADOff(Path radiusConf) throws Exception
	{
		String conf = Files.readString(radiusConf);
		assertFalse(conf.contains("\nsql\n"), conf);
		// Off means no bare sql line, exactly two commented #sql lines and the commented include.
		assertEquals(2, conf.split("\n#sql\n", -1).length - 1, conf);
		assertTrue(conf.contains("\n#$INCLUDE ${confdir}/postgresql.conf"), conf);
	}

	@Test
	void enableLADUncommentsSqlWritesTheLoginAndRestartsRadiusd() throws Exception
	{
		LADConfiguration lad = new LADConfiguration(radiusConf.toString());
		lad.enableLAD();
		assertLADOn(radiusConf, postgresConf);
		assertEquals(List.of("stop", "start"), restarts());
		lad.disableLAD();
	}

	@Test
	void disableLADCommentsSqlOutAgainAndRestartsRadiusd() throws Exception
	{
		LADConfiguration lad = new LADConfiguration(radiusConf.toString());
		lad.enableLAD();
		// Discards the restarts caused by enabling, so only those from disableLAD are checked.
		restarts();
		lad.disableLAD();
		assertLADOff(radiusConf);
		assertEquals(List.of("stop", "start"), restarts());
	}

	@Test
	void enableLADWhileOnDoesNothing() throws Exception
	{
		LADConfiguration lad = new LADConfiguration(radiusConf.toString());
		lad.enableLAD();
		restarts();
		// Putting the off file back behind the object shows that a second enableLAD goes by
		// remembered state, not by the file: the file stays unchanged and no restart happens.
		Files.copy(STUBS.resolve("radiusd.conf"), radiusConf, StandardCopyOption.REPLACE_EXISTING);
		lad.enableLAD();
		assertEquals(Files.readString(STUBS.resolve("radiusd.conf")), Files.readString(radiusConf));
		assertEquals(List.of(), restarts());
		lad.disableLAD();
	}

	@Test
	void disableLADInANewProcessTurnsOffLADThatIsOnDisk() throws Exception
	{
		// Turns LAD on directly in the file, so no in-memory state knows about it.
		Files.writeString(radiusConf, Files.readString(radiusConf).replace("\t#sql", "sql").replace("#$INCLUDE", "$INCLUDE"));
		// a new class loader stands for a new process: LADConfiguration's static flags start afresh
		try(URLClassLoader loader = new URLClassLoader(new URL[] {LADConfiguration.class.getProtectionDomain().getCodeSource().getLocation()},
				ClassLoader.getPlatformClassLoader()))
		{
			// Reflection is needed because the class from the new loader is a different type from
			// the LADConfiguration this test sees.
			Object lad = loader.loadClass(LADConfiguration.class.getName()).getConstructor(String.class).newInstance(radiusConf.toString());
			lad.getClass().getMethod("disableLAD").invoke(lad);
		}
		assertLADOff(radiusConf);
		assertEquals(List.of("stop", "start"), restarts());
	}

	@Test
	void aFileThatCannotBeReadIsNotWrittenOver() throws Exception
	{
		Path missing = dir.resolve("missing.conf");
		// A missing radiusd.conf must not be created, and no restart may be recorded.
		new LADConfiguration(missing.toString()).enableLAD();
		assertFalse(Files.exists(missing));
		assertEquals(List.of(), restarts());

		// With postgresql.conf gone, enableLAD must not create it; disableLAD then leaves LAD off
		// for the next test.
		Files.delete(postgresConf);
		LADConfiguration lad = new LADConfiguration(radiusConf.toString());
		lad.enableLAD();
		assertFalse(Files.exists(postgresConf));
		lad.disableLAD();
	}

	@Test
	void mainEnablesThenDisablesOnTheFilesItNames() throws Exception
	{
		// main works on fixed paths, so copies are laid at those paths and POSTGRES_CONFIG is
		// aimed at the matching postgresql.conf first.
		Path mainConf = Path.of("C:/pnac/bugs/radius-wont-start-on-pnac/idm/raddb/radiusd.conf");
		Files.createDirectories(mainConf.getParent());
		Files.copy(STUBS.resolve("radiusd.conf"), mainConf, StandardCopyOption.REPLACE_EXISTING);
		Path etcConf = Path.of("/etc/raddb/postgresql.conf");
		Files.createDirectories(etcConf.getParent());
		Files.copy(STUBS.resolve("postgresql.conf"), etcConf, StandardCopyOption.REPLACE_EXISTING);
		LADConfiguration.POSTGRES_CONFIG = etcConf.toString();
		LADConfiguration.main(new String[0]);
		assertLADOff(mainConf);
		assertTrue(Files.readString(etcConf).contains("\tlogin =\"radius\"\n"));
		// main turns LAD on and then off, and each switch records a stop and a start.
		assertEquals(List.of("stop", "start", "stop", "start"), restarts());
	}
}
