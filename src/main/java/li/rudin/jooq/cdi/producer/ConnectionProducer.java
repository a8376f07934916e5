/*
 * Lends JDBC connections from the connection provider of the injected jOOQ configuration, and
 * gives each one back to that provider when the container disposes it.
 */
package li.rudin.jooq.cdi.producer;

import java.sql.Connection;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.jooq.Configuration;
import org.jooq.exception.DataAccessException;
import org.slf4j.Logger;

@ApplicationScoped
public class ConnectionProducer {

	@Inject
	Configuration configuration;
	
	@Inject
	Logger logger;
	
	@Produces
	public Connection produceConnection(){
		try{
			return configuration.connectionProvider().acquire();
		} catch (DataAccessException e) {
			// Acquisition failures reach the caller as IllegalArgumentException.
			throw new IllegalArgumentException("produceConnection", e);
		}
	}
	
	public void disposeConnection(@Disposes Connection connection){
		try {
			configuration.connectionProvider().release(connection);
			
			logger.debug("closed connection: {}", connection.hashCode());
		} catch (DataAccessException e) {
			// Release failures are only logged, so a DataAccessException does not propagate out of
			// disposal.
			logger.error("disposeConnection", e);
		}
	}
}
