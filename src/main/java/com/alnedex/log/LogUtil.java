/*
 * Sends log records and business queries to a remote Thrift service. Each remote call opens a new
 * socket to the configured ip and port, wraps it in a binary protocol and client, makes one call,
 * and closes the socket when the try block ends. The ip and port must be set through the setters
 * before any call. Errors are printed and turned into a fallback return value.
 */
package com.alnedex.log;

import com.alnedex.util.StringUtil;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class LogUtil {

	private int port;
	private String ip;
	
	public boolean saveLogToTable(AlnedexLog log){
		// An invalid log returns false here, so no connection is opened for it.
		if (!checkLog(log)) {
			return false;
		}
		try (TTransport transport = new TSocket(ip, port)) {
			transport.open();
			TProtocol protocol = new TBinaryProtocol(transport);
			AlnedexLogService.Client client = new AlnedexLogService.Client(protocol);
			return client.saveLogToTable(log);
		} catch (TTransportException e) {
			e.printStackTrace();
		} catch (TException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String getBusinessDetail(int business_type, int business_id){
		String returnStr = "";
		try (TTransport transport = new TSocket(ip, port)) {
			transport.open();
			TProtocol protocol = new TBinaryProtocol(transport);
			AlnedexLogService.Client client = new AlnedexLogService.Client(protocol);
			returnStr = client.getBusinessDetail(business_type, business_id);
		} catch (TTransportException e) {
			e.printStackTrace();
		} catch (TException e) {
			e.printStackTrace();
		}
		// Stays an empty string if opening the socket or the remote call fails.
		return returnStr;
	}
	
	public int checkOfObject(int businessType, int businessId, int actionType, String reason){
		int result=0;
		try (TTransport transport = new TSocket(ip, port)) {
			transport.open();
			TProtocol protocol = new TBinaryProtocol(transport);
			AlnedexLogService.Client client = new AlnedexLogService.Client(protocol);
			result=client.checkOfObject(businessType, businessId, actionType, reason);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, not only a Thrift one, makes this method return 1.
			result=1;
		}
		return result;
	}
	
	/**
	 * 判断传入的日志是有的字段是否合法
	 * @param log 日志对象
	 * @return false:非法  true:合法
	 */
	public static boolean checkLog(AlnedexLog log){
		//动作内容为空
		if (StringUtil.isEmpty(log.getContent())) {
			return false;
		}
		//操作类型未设定
		if (log.getType()<0) {
			return false;
		}
		//未设定用户ID
		if (log.getUser_id()<0) {
			return false;
		}
		
		// A log passes only with non-empty content and with a type and user id of zero or more, so
		// type 0 passes while -1 fails.
		return true;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
}
