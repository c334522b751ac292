/*
 * Sends the Boolean outcome of an asynchronous saveLogToFile call back to the client through the
 * nonblocking server. The processor builds one instance per request, passing the function that
 * writes responses, the connection's frame buffer and the request's sequence id. onComplete sends
 * the value inside the generated result struct as a REPLY. onError sends an INTERNAL_ERROR
 * application exception. In either case, a write that fails is logged and the buffer is closed.
 */
package com.alnedex.log;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TSerializable;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class SaveLogToFileCallback implements AsyncMethodCallback<Boolean> { 
      SaveLogToFileCallback(AlnedexLogService.AsyncProcessor.saveLogToFile owner, AsyncProcessFunction fcn, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.owner = owner;
        this.function = fcn;
        this.buffer = fb;
        this.seqid = seqid;
      }

      @Override
      public void onComplete(Boolean o) {
        AlnedexLogService.saveLogToFile_result result = new AlnedexLogService.saveLogToFile_result();
        result.success = o;
        // A boolean result needs its isSet flag raised explicitly, otherwise the success field
        // would be sent as absent.
        result.setSuccessIsSet(true);
        try {
          function.sendResponse(buffer,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
          return;
        } catch (Exception e) {
          AlnedexLogAsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
        }
        buffer.close();
      }

      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.REPLY;
        TSerializable msg;
        
        // The EXCEPTION type makes the client read an application exception instead of a result
        // struct, and it replaces the REPLY value assigned above.
        msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;

        msg = new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.INTERNAL_ERROR, e.getMessage());

        try {
          function.sendResponse(buffer,msg,msgType,seqid);
          return;
        } catch (Exception ex) {
          AlnedexLogAsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
        }
        // Closing here happens only after a failed write, so the request does not stay open
        // without an answer.
        buffer.close();
      }

      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer buffer;
      private final int seqid;
      final AlnedexLogService.AsyncProcessor.saveLogToFile owner;
    }
