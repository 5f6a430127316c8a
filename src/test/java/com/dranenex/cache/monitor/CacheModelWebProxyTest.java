/*
 * Checks that the monitor proxy builds one model per class and lists the models in registration
 * order.
 */
package com.dranenex.cache.monitor;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class CacheModelWebProxyTest {

	/**
	 * The names are out of alphabetical order, so the test can tell registration order from sorted
	 * order.
	 */
	public static class Zeta extends CacheModelWeb<String, String> {
		public Zeta() {
			super("zeta");
		}
	}

	public static class Alpha extends CacheModelWeb<String, String> {
		public Alpha() {
			super("alpha");
		}
	}

	public static class Mu extends CacheModelWeb<String, String> {
		public Mu() {
			super("mu");
		}
	}

	@Test
	public void oneModelPerClassListedInRegistrationOrder() throws CustomException {
		CacheModelWebProxy.initCacheModel(Zeta.class, Alpha.class, Mu.class);
		assertSame(CacheModelWebProxy.getCacheModel(Alpha.class), CacheModelWebProxy.getCacheModel(Alpha.class));
		List<Class<?>> classes = new ArrayList<Class<?>>(CacheModelWebProxy.getAllCacheModel().keySet());
		// Other tests share the registry, so the check starts at Zeta and looks at the next three.
		int first = classes.indexOf(Zeta.class);
		assertEquals(Arrays.asList(Zeta.class, Alpha.class, Mu.class), classes.subList(first, first + 3));
		// The model keeps the name its constructor passed.
		assertEquals("alpha", CacheModelWebProxy.getAllCacheModel().get(Alpha.class).getName());
	}
}
