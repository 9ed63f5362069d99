/*
 * init first reports any crash log an earlier run left behind and deletes it, then installs itself
 * as the default handler, chaining the handler it finds there. uncaughtException saves the stack
 * trace through LogFileStorage and then passes the throwable on. That way the previous handler
 * still decides what becomes of the process.
 */
package com.telvovex.plugin.log.crash;

import com.telvovex.plugin.host.NoxLoaderContext;
import com.telvovex.plugin.log.LogAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the text of an uncaught exception in the crash log, and reports a kept log at the next
 * start.
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {

	private final LogFileStorage storage;

	private final Thread.UncaughtExceptionHandler previous;

	private CrashCollector(LogFileStorage storage, Thread.UncaughtExceptionHandler previous) {
		this.storage = storage;
		this.previous = previous;
	}

	public static void init(NoxLoaderContext context) {
		LogFileStorage storage = LogFileStorage.getInstance(context.getContext());
		String crashLog = storage.readLogFile();
		// A null read means no crash was kept. The file is deleted after submitting so the same
		// crash isn't reported again at later starts.
		if (crashLog != null) {
			LogAgent.getInstance(context).submitLog(LogAgent.BCODE_LOADER_CRASH, crashLog);
			storage.deleteLogFile();
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Stops a repeated init from chaining a collector to another collector, which would save
		// each crash twice.
		if (!(current instanceof CrashCollector)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashCollector(storage, current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter text = new StringWriter();
		ex.printStackTrace(new PrintWriter(text));
		// Saved before the previous handler runs, because that handler may end the process.
		storage.saveLogFile2Internal(text.toString());
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
