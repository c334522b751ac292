/*
 * Starts a real LogServer on two fresh ports before every test, with its file in a temporary
 * folder. LogUtil is then checked against the plain port and a framed Client against the
 * nonblocking port. Each effect is confirmed by reading the server's own state directly: its table
 * and getBusinessDetail. Teardown closes the client transport before stopping both servers.
 */
package com.alnedex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import logserver.LogServer;

public class AlnedexLogTest {

	/**
	 * TemporaryFolder gives each test a new directory and deletes it afterwards, so logFile never
	 * exists when a test starts.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File logFile;
	private LogServer server;
	/**
	 * JUnit builds a new test instance per test method, so this LogUtil starts unconfigured each
	 * time until startServer sets its address.
	 */
	private final LogUtil logUtil = new LogUtil();
	private TTransport framedTransport;
	private AlnedexLogService.Client framedClient;

	/**
	 * Binding port 0 lets the OS pick an unused port, which is read and then released by closing
	 * the socket.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Before
	public void startServer() throws Exception {
		logFile = new File(folder.getRoot(), "alnedex-log.txt");
		server = new LogServer(logFile);
		int plainPort = freePort();
		int framedPort = freePort();
		server.start(plainPort, framedPort);
		logUtil.setIp("localhost");
		logUtil.setPort(plainPort);
		framedTransport = new TFramedTransport(new TSocket("localhost", framedPort));
		framedTransport.open();
		framedClient = new AlnedexLogService.Client(new TBinaryProtocol(framedTransport));
	}

	@After
	public void stopServer() {
		framedTransport.close();
		server.stop();
	}

	@Test
	public void saveLogToTableStoresTheLog() {
		AlnedexLog log = new AlnedexLog("user logged in", 1, 42);
		assertTrue(logUtil.saveLogToTable(log));
		assertEquals(Collections.singletonList(log), server.table);
	}

	@Test
	public void checkLogRejectsEmptyContentAndUnsetTypeOrUser() {
		// Type 0 and user 0 still pass, so only empty or null content and the cases below are
		// refused.
		assertTrue(LogUtil.checkLog(new AlnedexLog("user logged in", 0, 0)));
		assertFalse(LogUtil.checkLog(new AlnedexLog("", 1, 42)));
		assertFalse(LogUtil.checkLog(new AlnedexLog(null, 1, 42)));
		AlnedexLog unset = new AlnedexLog();
		unset.setContent("user logged in");
		// The setters return the log itself; here the user is set but the type never is, and the
		// log is refused.
		assertFalse(LogUtil.checkLog(unset.setUser_id(42)));
		// A user of -1 with type 1 is also refused.
		assertFalse(LogUtil.checkLog(unset.setUser_id(-1).setType(1)));
	}

	@Test
	public void checkOfObjectRecordsTheCheck() throws Exception {
		assertEquals(0, logUtil.checkOfObject(3, 7, 1, "approved"));
		// The server stores each check as actionType:reason, so action 1 with "approved" reads
		// back as "1:approved".
		assertEquals("1:approved", server.getBusinessDetail(3, 7));
	}

	@Test
	public void getBusinessDetailListsTheObjectsChecks() {
		server.checkOfObject(3, 7, 1, "approved");
		server.checkOfObject(3, 7, 2, "archived");
		// Checks on one object are joined by newlines in the order they were made.
		assertEquals("1:approved\n2:archived", logUtil.getBusinessDetail(3, 7));
	}

	@Test
	public void saveLogToFileOnTheFramedPortAppendsALine() throws Exception {
		assertTrue(framedClient.saveLogToFile(new AlnedexLog("user logged out", 2, 42)));
		// Each line is user_id, type and content separated by tabs; the file starts absent, so
		// exactly one line is expected.
		assertEquals(Arrays.asList("42\t2\tuser logged out"), Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void framedPortAnswersEveryCallThroughItsCallback() throws Exception {
		AlnedexLog log = new AlnedexLog("user logged in", 1, 42);
		assertTrue(framedClient.saveLogToTable(log));
		assertEquals(0, framedClient.checkOfObject(3, 7, 1, "approved"));
		assertEquals("1:approved", framedClient.getBusinessDetail(3, 7));
		// Both ports serve the same LogServer, so framed calls land in the same table that plain
		// calls fill.
		assertEquals(Collections.singletonList(log), server.table);
	}

	@Test
	public void rejectedLogIsNotSent() {
		assertFalse(logUtil.saveLogToTable(new AlnedexLog("", 1, 42)));
		assertTrue(server.table.isEmpty());
	}

	@Test
	public void logTheServiceRejectsIsNotReportedAsSaved() throws Exception {
		// Only saveLogToTable is overridden, so this server accepts the call but answers false;
		// LogUtil must pass that false on rather than report success.
		LogServer rejecting = new LogServer(logFile) {
			@Override
			public boolean saveLogToTable(AlnedexLog log) {
				return false;
			}
		};
		int port = freePort();
		rejecting.start(port, freePort());
		logUtil.setPort(port);
		try {
			assertFalse(logUtil.saveLogToTable(new AlnedexLog("user logged in", 1, 42)));
		} finally {
			// Stopped in finally so a failed assertion still frees its ports; @After stops the
			// main server separately.
			rejecting.stop();
		}
	}

	@Test
	public void failedCallsGiveFalseEmptyAndOne() throws Exception {
		// Nothing listens on a port just released, so each call below fails to connect; the
		// failure results are false, an empty string and 1, while a successful check gives 0.
		logUtil.setPort(freePort());
		assertFalse(logUtil.saveLogToTable(new AlnedexLog("user logged in", 1, 42)));
		assertEquals("", logUtil.getBusinessDetail(3, 7));
		assertEquals(1, logUtil.checkOfObject(3, 7, 1, "approved"));
	}

	@Test
	public void failedFileWriteReachesTheClientAsInternalError() throws Exception {
		// A directory at the file's path makes FileWriter throw an IOException that names the
		// path; the server turns it into a TException, which must reach the client as
		// INTERNAL_ERROR carrying that message.
		assertTrue(logFile.mkdir());
		try {
			framedClient.saveLogToFile(new AlnedexLog("user logged out", 2, 42));
			fail("the write to a directory succeeded");
		} catch (TApplicationException e) {
			assertEquals(TApplicationException.INTERNAL_ERROR, e.getType());
			assertTrue(e.getMessage(), e.getMessage().contains(logFile.getPath()));
		}
	}

}
