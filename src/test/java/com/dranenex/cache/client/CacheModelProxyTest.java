/*
 * Checks that CacheModelProxy builds one model per class and returns that same model afterwards,
 * and that a class it cannot instantiate gives CustomException.
 */
package com.dranenex.cache.client;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class CacheModelProxyTest {

	public static class Counted extends CacheModel<String, String> {
		/**
		 * Static, and bumped by every Counted constructor, including the ones that run for
		 * subclasses.
		 */
		static int built;

		public Counted() {
			built++;
		}

		@Override
		protected String getDB(String key) throws CustomException {
			return null;
		}
	}

	public static class AlsoCounted extends Counted {
	}

	public static class NeedsAnArgument extends Counted {
		public NeedsAnArgument(String name) {
		}
	}

	@Test
	public void eachClassIsBuiltOnceAndTheSameModelHandedBackAfter() throws CustomException {
		CacheModelProxy.initCacheModel(Counted.class, AlsoCounted.class);
		// One build each for Counted and AlsoCounted. This holds only if no earlier test built
		// either class, since the count is never reset.
		assertEquals(2, Counted.built);
		assertSame(CacheModelProxy.getCacheModel(AlsoCounted.class), CacheModelProxy.getCacheModel(AlsoCounted.class));
		assertEquals(2, Counted.built);
	}

	@Test
	public void aClassWithoutANoArgumentConstructorGivesCustomException() {
		try {
			CacheModelProxy.getCacheModel(NeedsAnArgument.class);
			fail("NeedsAnArgument has no no-argument constructor");
		} catch (CustomException e) {
			assertEquals("实例化失败1", e.getMessage());
		}
	}
}
