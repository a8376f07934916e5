/*
 * Builds one shared jOOQ Configuration at startup and offers it for injection. init picks the
 * dialect named in the database settings, hands the configuration to the transaction provider,
 * then attaches a c3p0 pool, wrapped with the transaction proxy, as its connection provider.
 * destroy closes that pool.
 */
package li.rudin.jooq.cdi.producer;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;

import li.rudin.jooq.cdi.DatabaseConfiguration;
import li.rudin.jooq.cdi.producer.util.PooledConnectionProvider;
import li.rudin.jooq.cdi.transaction.impl.TransactionProvider;

import org.jooq.Configuration;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.slf4j.Logger;

@ApplicationScoped
public class ConfigurationProducer {
	
	@Inject
	Logger logger;
	
	@Inject
	DatabaseConfiguration dbConfig;
	
	@Inject
	TransactionProvider txProvider;
	
	private Configuration configuration;
	
	private ComboPooledDataSource dataSource;
	
	private PooledConnectionProvider connectionProvider;

	@PostConstruct
	void init(){
		SQLDialect dialect = null;
		// Each dialect name is compared case-insensitively with the configured one. With several
		// matches the last one wins, and with none the dialect stays null.
		for(SQLDialect d : SQLDialect.values()) {
			if(d.toString().equalsIgnoreCase(dbConfig.getDialect())) {
				dialect = d;
			}
		}
		configuration = DSL.using(dialect).configuration();
		
		
		txProvider.setup(configuration);
		
		// Create a c3p0 pooled DataSource and use it, together with the
		// transaction proxy, as the connection provider of the configuration
		try {
			dataSource = new ComboPooledDataSource();
			dataSource.setDriverClass(dbConfig.getDriverClass()); // loads the jdbc driver
			dataSource.setUser(dbConfig.getUserName());
			dataSource.setPassword(dbConfig.getPassword());
			dataSource.setJdbcUrl(dbConfig.getDatabaseUrl());
			// The pool starts at 5 connections and grows 5 at a time, so it reaches its cap of 50
			// after nine increments.
			dataSource.setMinPoolSize(5);
			dataSource.setAcquireIncrement(5);
			dataSource.setMaxPoolSize(50);

			connectionProvider = new PooledConnectionProvider(dataSource, txProvider.getTransactionProxy());
			configuration.set(connectionProvider);
		} catch (Exception e) {
			// Any setup failure is logged and rethrown, so the bean is not created half
			// configured.
			logger.error("init", e);
			throw new IllegalArgumentException("init", e);
		}
		
	}
	
	@PreDestroy
	void destroy() {
		dataSource.close();
	}
	
	@Produces
	public Configuration produceConfiguration(final InjectionPoint injectionPoint){
		// The same instance is returned for every injection point.
		return configuration;
	}
}
