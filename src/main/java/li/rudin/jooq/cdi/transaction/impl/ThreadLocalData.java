package li.rudin.jooq.cdi.transaction.impl;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The transaction levels of one thread over its connection
 */
public class ThreadLocalData {

	private final Connection connection;

	/*
	 * Depth of the transaction stack
	 */
	private int level;

	/*
	 * Set by a rollback at any level: the outermost level then rolls back
	 */
	private boolean rollbackOnly;

	public ThreadLocalData(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void begin() {
		try {
			if (level++ == 0) {
				connection.setAutoCommit(false);
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException("begin", e);
		}
	}

	public void commit() {
		end(false);
	}

	public void rollback() {
		end(true);
	}

	private void end(boolean rollback) {
		rollbackOnly |= rollback;
		try {
			if (--level > 0) {
				return;
			}
			if (rollbackOnly) {
				connection.rollback();
			} else {
				connection.commit();
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException("end", e);
		}
	}

	public boolean isFinished() {
		return level == 0;
	}
}
