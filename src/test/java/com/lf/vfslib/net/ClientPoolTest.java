package com.lf.vfslib.net;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClientPoolTest {

	@Test
	void lendsAClientOnceAtATime() {
		ClientPool pool = new ClientPool();
		ClientWrapper client = new ClientWrapper("k") { };
		assertNull(pool.request("k"));
		pool.addClient(client);
		assertTrue(pool.hasSharedInstance("k"));
		// Registered locked for the caller, so it is not lent until handed back.
		assertNull(pool.request("k"));
		assertTrue(pool.debugPrint().startsWith("k: held by"));
		assertTrue(pool.unlockClient(client));
		assertFalse(pool.unlockClient(client));
		assertTrue(pool.debugPrint().startsWith("k: free"));
		assertSame(client, pool.request("k"));
		assertNull(pool.request("k"));
		pool.unlockClient(client);
		ClientWrapper other = new ClientWrapper("k") { };
		assertSame(client, pool.set("k", other));
		assertSame(other, pool.request("k"));
	}

	@Test
	void releaseKeepsHeldClientsCleanupAndForcedDoNot() {
		ClientPool pool = new ClientPool();
		ClientWrapper held = new ClientWrapper("held") { };
		ClientWrapper free = new ClientWrapper("free") { };
		pool.addClient(held);
		pool.addClient(free);
		pool.unlockClient(free);
		assertFalse(pool.canRelease("held"));
		assertTrue(pool.canRelease("free"));
		pool.releaseByStrategy();
		assertTrue(pool.hasSharedInstance("held"));
		assertFalse(pool.hasSharedInstance("free"));
		pool.release("held");
		assertTrue(pool.hasSharedInstance("held"));
		pool.cleanup("held");
		assertFalse(pool.hasSharedInstance("held"));
		assertFalse(pool.unlockClient(held));

		pool.addClient(held);
		pool.releaseForced();
		assertFalse(pool.hasSharedInstance("held"));
		assertEquals("", pool.debugPrint());
	}
}
