/*
 * Holds a single transaction proxy for the application, built by setup from a jOOQ configuration,
 * and injects it wherever a JooqTransaction is requested; until setup has run, both the getter and
 * the producer return null.
 */
package li.rudin.jooq.cdi.transaction.impl;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import li.rudin.jooq.cdi.transaction.JooqTransaction;

import org.jooq.Configuration;

@ApplicationScoped
public class TransactionProvider {

	private TransactionProxy transactionProxy;

	public void setup(Configuration configuration) {
		transactionProxy = new TransactionProxy(configuration);
	}

	public TransactionProxy getTransactionProxy() {
		return transactionProxy;
	}

	/**
	 * The configuration parameter makes ConfigurationProducer run setup first
	 */
	@Produces
	public JooqTransaction produceTransaction(Configuration configuration) {
		return transactionProxy;
	}
}
