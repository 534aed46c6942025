package com.dorrira.app.fzjh.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.concurrent.BlockingQueue;

/**
 * Each pass takes one queued line, reopens the log file in append mode, writes and flushes the
 * line, then closes the file.
 */
class LogWriterThread extends Thread {

	final Log log;

	volatile boolean stopped;

	BlockingQueue<String> queue;

	public LogWriterThread(Log log, BlockingQueue<String> queue) {
		this.log = log;
		this.queue = queue;
		stopped = true;
	}

	@Override
	public void run() {
		// stopped 为 false 时持续写入，置为 true 后停止
		stopped = false;
		while (!stopped) {
			FileWriter fw;
			
			
			BufferedWriter buffer = null;
			try {
				fw = new FileWriter(log.nLogFile, true);
				buffer = new BufferedWriter(fw);
				
					String msg = queue.take()+"\n";
					if (msg != null && buffer != null) {
						buffer.write(msg);
						buffer.flush();
					}
				
			} catch (InterruptedException e) {
				stopped = true;
			} catch (Exception e) {
				e.printStackTrace();	
			} finally {
				StorageUtil.closeQuietly(buffer);
			}
		}
	}

	/**
	 * The loop stops only after the current take() returns, so a thread blocked on an empty queue
	 * keeps waiting until it is interrupted.
	 */
	public void setStopped() {
		stopped = true;
	}
}
