package li.rudin.jooq.cdi;

/**
 * Database settings, handed in by the application as a bean
 */
public interface DatabaseConfiguration {

	String getDialect();

	String getDriverClass();

	String getUserName();

	String getPassword();

	String getDatabaseUrl();
}
