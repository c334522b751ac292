/*
 * Builds the dispatch table that lets a nonblocking Thrift server run AlnedexLogService calls
 * asynchronously. TBaseAsyncProcessor reads each request's method name and looks it up in the map
 * from getProcessMap. The generated function found there reads the arguments and calls the
 * matching AsyncIface method on iface. The callback that getResultHandler returned for that
 * request then writes the reply, tagged with the request's seqid. Each of the four entries keeps
 * the generated argument handling and replaces only the result handler.
 */
package com.alnedex.log;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseAsyncProcessor;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves AlnedexLogService on a nonblocking server; each call's reply is written by the callback
 * of that call.
 */
public class AlnedexLogAsyncProcessor<I extends AlnedexLogService.AsyncIface> extends TBaseAsyncProcessor<I> {

	static final Logger LOGGER = LoggerFactory.getLogger(AlnedexLogAsyncProcessor.class.getName());

	public AlnedexLogAsyncProcessor(I iface) {
		// The explicit <I> ties the map's functions to the same handler type as iface.
		super(iface, AlnedexLogAsyncProcessor.<I>getProcessMap());
	}

	private static <I extends AlnedexLogService.AsyncIface> Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> getProcessMap() {
		Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> processMap = new HashMap<String, AsyncProcessFunction<I, ? extends TBase, ?>>();
		// Keys must equal the service's method names exactly; TBaseAsyncProcessor answers a
		// request whose name is absent from the map as an unknown method.
		processMap.put("saveLogToTable", new AlnedexLogService.AsyncProcessor.saveLogToTable<I>() {
			@Override
			public AsyncMethodCallback<Boolean> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new SaveLogToTableCallback(this, this, fb, seqid);
			}
		});
		processMap.put("saveLogToFile", new AlnedexLogService.AsyncProcessor.saveLogToFile<I>() {
			@Override
			public AsyncMethodCallback<Boolean> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new SaveLogToFileCallback(this, this, fb, seqid);
			}
		});
		processMap.put("getBusinessDetail", new AlnedexLogService.AsyncProcessor.getBusinessDetail<I>() {
			@Override
			public AsyncMethodCallback<String> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetBusinessDetailCallback(this, this, fb, seqid);
			}
		});
		processMap.put("checkOfObject", new AlnedexLogService.AsyncProcessor.checkOfObject<I>() {
			@Override
			public AsyncMethodCallback<Integer> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new CheckOfObjectCallback(this, this, fb, seqid);
			}
		});
		return processMap;
	}

}
