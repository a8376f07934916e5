package li.rudin.jooq.cdi.producer.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import li.rudin.jooq.cdi.transaction.impl.ThreadLocalData;
import li.rudin.jooq.cdi.transaction.impl.TransactionProxy;

import org.jooq.ConnectionProvider;
import org.jooq.exception.DataAccessException;

/**
 * Hands out the running thread's transaction connection, else one from the pool
 */
public class PooledConnectionProvider implements ConnectionProvider {

	private final DataSource dataSource;

	private final TransactionProxy transactionProxy;

	public PooledConnectionProvider(DataSource dataSource, TransactionProxy transactionProxy) {
		this.dataSource = dataSource;
		this.transactionProxy = transactionProxy;
	}

	@Override
	public Connection acquire() {
		ThreadLocalData data = transactionProxy.getActiveData();
		if (data != null) {
			return data.getConnection();
		}
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			throw new DataAccessException("acquire", e);
		}
	}

	@Override
	public void release(Connection connection) {
		ThreadLocalData data = transactionProxy.getActiveData();
		if (data != null && data.getConnection() == connection) {
			// the transaction's connection stays open until the transaction ends
			return;
		}
		try {
			// returns the connection to the pool
			connection.close();
		} catch (SQLException e) {
			throw new DataAccessException("release", e);
		}
	}
}
