package li.rudin.jooq.cdi.transaction.impl;

import java.sql.Connection;

import li.rudin.jooq.cdi.transaction.JooqTransaction;

import org.jooq.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionProxy implements JooqTransaction {

	private static final Logger logger = LoggerFactory.getLogger(TransactionProxy.class);

	/*
	 * Transaction data of the running thread
	 */
	private static final ThreadLocal<ThreadLocalData> threadLocalData = new ThreadLocal<>();

	/**
	 * JOOQ Configuration
	 */
	private final Configuration configuration;

	/**
	 * Constructor
	 * 
	 * @param configuration JOOQ Configuration
	 */
	public TransactionProxy(Configuration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * Returns null when the thread has no data, and unlike getData never acquires a connection.
	 */
	public ThreadLocalData getActiveData() {
		return threadLocalData.get();
	}

	/**
	 * Returns the data associated with the running thread
	 * 
	 * @return the threadLocalData
	 */
	private ThreadLocalData getData() {
		// Each thread holds its own data and connection. The connection is acquired lazily on the
		// first call from that thread.
		ThreadLocalData data = threadLocalData.get();
		if (data == null) {
			// create the new data object
			Connection connection = configuration.connectionProvider().acquire();
			data = new ThreadLocalData(connection);
			threadLocalData.set(data);
		}
		return data;
	}

	/**
	 * Cleans up the threadlocal tx when the stack has finished and closes
	 * its connection
	 */
	private void checkCleanup() {
		ThreadLocalData data = getData();
		if (data.isFinished()) {
			logger.debug("cleanin up threadlocal tx");
			// The thread-local is cleared before closing, so a failing close still lets the next
			// begin start fresh.
			threadLocalData.set(null);

			// cleanup up the connection
			Connection connection = data.getConnection();
			try {
				// The connection is closed directly, not released through the provider.
				connection.close();
			} catch (Exception e) {
				throw new IllegalArgumentException("checkCleanup", e);
			}
		}
	}

	@Override
	public void begin() {
		getData().begin();
	}

	@Override
	public void commit() {
		getData().commit();
		checkCleanup();
	}

	@Override
	public void rollback() {
		getData().rollback();
		checkCleanup();
	}

}
