package com.velronia.commons.util.pool;

import com.velronia.commons.util.MainRunner;

import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * Runs the pool against an in-memory H2 database.
 */
public class TestConnectionPool extends TestCase {

	private static final String URL = "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1";

	/** Connections are handed out, the pool grows by its increment when all are in use, and returned ones are reused. */
	public void testLendGrowReturn() throws Exception {
		ConnectionPool pool = ConnectionPool.getInstance(URL, "sa", "", "org.h2.Driver", 2, 3);
		assertSame(pool, ConnectionPool.getInstance());
		Connection first = pool.getConnection("first caller");
		Connection second = pool.getConnection();
		assertNotSame(first, second);
		assertEquals(2, pool.getInUseCount());

		Connection third = pool.getConnection();
		assertEquals(5, pool.getConnCount());
		assertEquals(3, pool.getInUseCount());
		ResultSet rs = third.createStatement().executeQuery("select 1 + 1");
		rs.next();
		assertEquals(2, rs.getInt(1));

		pool.returnConnection(first);
		pool.returnConnection(second);
		pool.returnConnection(third);
		assertEquals(0, pool.getInUseCount());
		pool.recycle();
		pool.getConnection();
		assertEquals(5, pool.getConnCount());
		assertEquals(1, pool.getInUseCount());
	}

	/** A pooled connection that fails its probe query is replaced by a new one. */
	public void testBrokenConnectionReplaced() throws Exception {
		ConnectionPool pool = new ConnectionPool(URL, "sa", "", "org.h2.Driver", 1, 1);
		Connection broken = pool.getConnection();
		broken.close();
		pool.returnConnection(broken);

		Connection fresh = pool.getConnection();
		assertNotSame(broken, fresh);
		assertFalse(fresh.isClosed());
		assertTrue(fresh.createStatement().executeQuery("select 'hello world'").next());
	}

	/** The broken connection leaves the pool when a new one takes its place. */
	public void testBrokenConnectionLeavesPool() throws Exception {
		ConnectionPool pool = new ConnectionPool(URL, "sa", "", "org.h2.Driver", 1, 1);
		Connection broken = pool.getConnection();
		broken.close();
		pool.returnConnection(broken);
		pool.getConnection();
		assertEquals(1, pool.getConnCount());
	}

	/** recycle puts the new connection in the pool in place of a broken one. */
	public void testRecycleReplacesBrokenConnection() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:h2:mem:recycle;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver", 1, 1);
		Connection broken = pool.getConnection();
		broken.close();
		pool.returnConnection(broken);
		pool.recycle();
		ResultSet rs = pool.getConnection().createStatement().executeQuery("select count(*) from information_schema.sessions");
		rs.next();
		assertEquals(1, rs.getInt(1));
	}

	/** A program with a pool that is being recycled ends when its main returns. */
	public void testProgramEndsAfterMain() throws Exception {
		assertTrue(MainRunner.endsAfterMain(getClass(), new String[0]));
	}

	public static void main(String[] args) throws Exception {
		ConnectionPool.getInstance(URL, "sa", "", "org.h2.Driver", 1, 1);
		ConnectionPoolRecycler.getInstance().startRecycling();
	}
}
