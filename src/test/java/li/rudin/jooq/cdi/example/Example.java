/*
 * Starts a Weld SE container, takes the injected transaction and jOOQ configuration from it, and
 * runs one committed and one rolled-back insert against an in-memory H2 table before printing the
 * remaining rows.
 */
package li.rudin.jooq.cdi.example;

import li.rudin.jooq.cdi.DatabaseConfiguration;
import li.rudin.jooq.cdi.transaction.JooqTransaction;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jooq.Configuration;
import org.jooq.DSLContext;
import org.jooq.impl.DSL;

/**
 * Boots Weld SE by discovery and uses the library over an in-memory H2 database
 */
public class Example {

	public static class H2Configuration implements DatabaseConfiguration {
		public String getDialect() { return "h2"; }
		public String getDriverClass() { return "org.h2.Driver"; }
		public String getUserName() { return "sa"; }
		public String getPassword() { return ""; }
		/**
		 * DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive after its last connection closes,
		 * so the table created on one pooled connection is still there for the next.
		 */
		public String getDatabaseUrl() { return "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1"; }
	}

	public static void main(String[] args) {
		// Leaving the try block closes the container, which shuts down the beans it created.
		try (WeldContainer container = new Weld().initialize()) {
			JooqTransaction tx = container.select(JooqTransaction.class).get();
			DSLContext ctx = DSL.using(container.select(Configuration.class).get());
			ctx.execute("create table item (name varchar(20))");
			tx.begin();
			ctx.execute("insert into item values (?)", "kept");
			tx.commit();
			tx.begin();
			ctx.execute("insert into item values (?)", "rolled back");
			tx.rollback();
			// Only the row "kept" is expected, because the second insert was rolled back.
			System.out.println(ctx.fetch("select name from item"));
		}
	}
}
