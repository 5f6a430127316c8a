/*
 * Checks what a monitor model reports about itself and its entries, and how its reload flag
 * governs removal.
 */
package com.dranenex.cache.monitor;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CacheModelWebTest {

	public static class Cities extends CacheModelWeb<String, Map<String, Object>> {
		public Cities() {
			super("cities", "population by city", 50);
		}

		@Override
		protected void init(Map<String, Map<String, Object>> dataMap) throws CustomException {
			Map<String, Object> lyon = new LinkedHashMap<String, Object>();
			lyon.put("name", "Lyon");
			lyon.put("population", 522000);
			dataMap.put("web:Lyon", lyon);
		}
	}

	@Test
	public void describesItselfAndOneDetailRowPerKeyWithTheValueAsJson() throws CustomException {
		Cities cities = CacheModelWebProxy.getCacheModel(Cities.class);
		assertEquals("cities", cities.getName());
		assertEquals("population by city", cities.getRemark());
		assertEquals(50, cities.getMax());
		// setConnectId returns the model itself, so calls can be chained.
		assertSame(cities, cities.setConnectId("app-1"));
		assertEquals("app-1", cities.getConnectId());
		assertEquals(Cities.class.getName(), cities.getClassName());
		assertEquals(1, cities.getCacheCount());
		Map<String, Object> row = cities.getCacheDetail().get("web:Lyon");
		assertEquals("web:Lyon", row.get("key"));
		// The JSON keeps the LinkedHashMap's field order.
		assertEquals("{\"name\":\"Lyon\",\"population\":522000}", row.get("content"));
		// Loading through init counted no use.
		assertEquals(0, row.get("use"));
		// The row's time is the CacheObj's own time.
		assertEquals(cities.getCacheObj_("web:Lyon").time, row.get("time"));
	}

	@Test
	public void setCanReLoadSwitchesRemoveTooButNotReInit() throws CustomException {
		// Built directly with only a name, outside the proxy.
		CacheModelWeb<String, String> model = new CacheModelWeb<String, String>("flags");
		// Turning reload off also turns removal off, and turning it back on restores removal;
		// reInit stays allowed throughout.
		model.setCanReLoad(false);
		assertFalse(model.isCanReLoad());
		assertFalse(model.isCanRemove());
		assertTrue(model.isCanReInit());
		model.setCanReLoad(true);
		assertTrue(model.isCanRemove());
	}
}
