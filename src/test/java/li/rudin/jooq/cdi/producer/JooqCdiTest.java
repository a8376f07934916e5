/*
 * Boots one Weld container shared by all tests and checks the produced configuration, pooled
 * connections and transactions against an H2 table t. Rows written through ctx are counted through
 * other, so an uncommitted insert does not show in seen(). Each test starts with an empty table.
 */
package li.rudin.jooq.cdi.producer;

import static org.junit.Assert.*;

import java.sql.Connection;

import javax.enterprise.inject.Instance;

import li.rudin.jooq.cdi.example.Example;
import li.rudin.jooq.cdi.transaction.JooqTransaction;
import li.rudin.jooq.cdi.transaction.impl.TransactionProvider;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jooq.Configuration;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class JooqCdiTest {

	static WeldContainer container;
	static JooqTransaction tx;
	static DSLContext ctx;
	/** Another pooled connection, taken outside any transaction */
	static DSLContext other;

	@BeforeClass
	public static void boot() {
		container = new Weld().initialize();
		// asked for before anything has asked for Configuration
		tx = container.select(JooqTransaction.class).get();
		ctx = DSL.using(container.select(Configuration.class).get());
		other = DSL.using(container.select(Connection.class).get());
		ctx.execute("create table t (n int)");
	}

	@AfterClass
	public static void shutdown() {
		container.close();
	}

	@Before
	public void empty() {
		ctx.execute("delete from t");
	}

	int seen() {
		return other.fetchCount(DSL.table("t"));
	}

	@Test
	public void configuration() {
		assertEquals(SQLDialect.H2, ctx.dialect());
		ctx.execute("insert into t values (?)", 1);
		assertEquals(1, seen());

		ConfigurationProducer producer = new ConfigurationProducer();
		producer.txProvider = new TransactionProvider();
		// Overrides only the dialect, using a name the producer cannot map, to check that it falls
		// back to SQLDialect.DEFAULT.
		producer.dbConfig = new Example.H2Configuration() {
			public String getDialect() { return "unknown"; }
		};
		producer.init();
		assertEquals(SQLDialect.DEFAULT, producer.produceConfiguration(null).dialect());
		producer.destroy();
	}

	@Test
	public void connection() throws Exception {
		Instance<Connection> connections = container.select(Connection.class);
		Connection connection = connections.get();
		assertTrue(connection.getClass().getName().startsWith("com.mchange.v2.c3p0"));
		// H2 reports the URL without the ;DB_CLOSE_DELAY=-1 setting given in
		// Example.H2Configuration.
		assertEquals("jdbc:h2:mem:example", connection.getMetaData().getURL());
		connections.destroy(connection);
		assertTrue(connection.isClosed());
	}

	@Test
	public void commitAndRollback() {
		tx.begin();
		ctx.execute("insert into t values (?)", 1);
		ctx.execute("insert into t values (?)", 2);
		// Both inserts are still uncommitted, so the separate connection counts none.
		assertEquals(0, seen());
		tx.commit();
		assertEquals(2, seen());

		tx.begin();
		ctx.execute("insert into t values (?)", 3);
		tx.rollback();
		assertEquals(2, seen());

		// With no transaction open, the insert commits at once, taking the count from 2 to 3.
		ctx.execute("insert into t values (?)", 4);
		assertEquals(3, seen());
	}

	@Test
	public void nesting() {
		tx.begin();
		tx.begin();
		ctx.execute("insert into t values (?)", 1);
		tx.commit();
		// Committing the inner level writes nothing; only the outer commit makes the row visible.
		assertEquals(0, seen());
		tx.commit();
		assertEquals(1, seen());

		tx.begin();
		ctx.execute("insert into t values (?)", 2);
		tx.begin();
		// The inner rollback marks the whole transaction, so the outer commit still rolls back the
		// insert of 2 and the count stays 1.
		tx.rollback();
		tx.commit();
		assertEquals(1, seen());
	}
}
