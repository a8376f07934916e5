/*
 * Declares the three calls that open and close one transaction level.
 */
package li.rudin.jooq.cdi.transaction;

/**
 * Thread-bound, nestable transaction
 */
public interface JooqTransaction {

	void begin();

	void commit();

	void rollback();
}
