/*
 * A caller's short program against a running log server. Args: host plainPort framedPort.
 */
package example;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

import com.alnedex.log.AlnedexLog;
import com.alnedex.log.AlnedexLogService;
import com.alnedex.log.LogUtil;

public class LogExample {

	/**
	 * Expects host, plain port and framed port as args; with only two, the table calls still run
	 * and the program then stops at args[2] with ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws TException {
		LogUtil logUtil = new LogUtil();
		logUtil.setIp(args[0]);
		logUtil.setPort(Integer.parseInt(args[1]));
		System.out.println("saveLogToTable (valid log): " + logUtil.saveLogToTable(new AlnedexLog("user logged in", 1, 42)));
		// Empty content is rejected before anything is sent, so this prints false.
		System.out.println("saveLogToTable (empty content): " + logUtil.saveLogToTable(new AlnedexLog("", 1, 42)));
		System.out.println("checkOfObject: " + logUtil.checkOfObject(3, 7, 1, "approved"));
		// Both checks are on the same business type 3 and id 7, so the detail below covers the two
		// of them.
		System.out.println("checkOfObject: " + logUtil.checkOfObject(3, 7, 2, "archived"));
		System.out.println("getBusinessDetail:\n" + logUtil.getBusinessDetail(3, 7));

		// The framed port is served by a nonblocking server, which reads only framed messages, so
		// this call needs TFramedTransport rather than a bare socket.
		TTransport transport = new TFramedTransport(new TSocket(args[0], Integer.parseInt(args[2])));
		transport.open();
		AlnedexLogService.Client client = new AlnedexLogService.Client(new TBinaryProtocol(transport));
		System.out.println("saveLogToFile: " + client.saveLogToFile(new AlnedexLog("user logged out", 2, 42)));
		transport.close();
	}

}
