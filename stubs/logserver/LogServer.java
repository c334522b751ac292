/*
 * Stand-in for the log server, which can't be had here: a small working replacement that keeps
 * its table and its checks in memory and appends the logs it is given to a file. It serves the
 * generated processor on a plain port (what LogUtil speaks) and AlnedexLogAsyncProcessor on a
 * framed, nonblocking port.
 */
package logserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

import com.alnedex.log.AlnedexLog;
import com.alnedex.log.AlnedexLogAsyncProcessor;
import com.alnedex.log.AlnedexLogService;

public class LogServer implements AlnedexLogService.Iface, AlnedexLogService.AsyncIface {

	public final List<AlnedexLog> table = Collections.synchronizedList(new ArrayList<AlnedexLog>());
	private final Map<String, List<String>> checks = new HashMap<String, List<String>>();
	private final File logFile;
	private TServer plainServer;
	private TServer framedServer;

	public LogServer(File logFile) {
		this.logFile = logFile;
	}

	public void start(int plainPort, int framedPort) throws TTransportException {
		plainServer = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(plainPort))
				.processor(new AlnedexLogService.Processor<LogServer>(this)));
		framedServer = new TNonblockingServer(new TNonblockingServer.Args(new TNonblockingServerSocket(framedPort))
				.processor(new AlnedexLogAsyncProcessor<LogServer>(this)));
		new Thread(plainServer::serve).start();
		new Thread(framedServer::serve).start();
	}

	public void stop() {
		plainServer.stop();
		framedServer.stop();
	}

	@Override
	public boolean saveLogToTable(AlnedexLog log) {
		table.add(log);
		return true;
	}

	@Override
	public synchronized boolean saveLogToFile(AlnedexLog log) throws TException {
		try (Writer out = new FileWriter(logFile, true)) {
			out.write(log.getUser_id() + "\t" + log.getType() + "\t" + log.getContent() + "\n");
		} catch (IOException e) {
			throw new TException(e.getMessage(), e);
		}
		return true;
	}

	@Override
	public synchronized String getBusinessDetail(int business_type, int business_id) {
		List<String> found = checks.get(business_type + "/" + business_id);
		return found == null ? "" : String.join("\n", found);
	}

	@Override
	public synchronized int checkOfObject(int businessType, int businessId, int actionType, String reason) {
		checks.computeIfAbsent(businessType + "/" + businessId, key -> new ArrayList<String>()).add(actionType + ":" + reason);
		return 0;
	}

	@Override
	public void saveLogToTable(AlnedexLog log, AsyncMethodCallback<Boolean> resultHandler) {
		resultHandler.onComplete(saveLogToTable(log));
	}

	@Override
	public void saveLogToFile(AlnedexLog log, AsyncMethodCallback<Boolean> resultHandler) {
		boolean saved;
		try {
			saved = saveLogToFile(log);
		} catch (TException e) {
			resultHandler.onError(e);
			return;
		}
		resultHandler.onComplete(saved);
	}

	@Override
	public void getBusinessDetail(int business_type, int business_id, AsyncMethodCallback<String> resultHandler) {
		resultHandler.onComplete(getBusinessDetail(business_type, business_id));
	}

	@Override
	public void checkOfObject(int businessType, int businessId, int actionType, String reason, AsyncMethodCallback<Integer> resultHandler) {
		resultHandler.onComplete(checkOfObject(businessType, businessId, actionType, reason));
	}

	/** Args: plainPort framedPort logFile, by default 9090 9091 alnedex-log.txt. */
	public static void main(String[] args) throws TTransportException {
		int plainPort = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		int framedPort = args.length > 1 ? Integer.parseInt(args[1]) : 9091;
		new LogServer(new File(args.length > 2 ? args[2] : "alnedex-log.txt")).start(plainPort, framedPort);
		System.out.println("Log server: plain port " + plainPort + ", framed port " + framedPort);
	}

}
