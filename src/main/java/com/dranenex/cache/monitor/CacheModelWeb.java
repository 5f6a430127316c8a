/*
 * Extends CacheModel with reporting data: a name, remark, connect id, a maximum size and three
 * permission flags, plus views of the cached entries. Every constructor funnels into the
 * three-argument one. That constructor passes max to the superclass and keeps its own copy only
 * when max is positive. getCacheDetail walks getCacheDatas and reads each entry's CacheObj to
 * report its JSON content, use count and time.
 */
package com.dranenex.cache.monitor;

import com.dranenex.cache.client.CacheModel;
import com.dranenex.cache.map.CacheObj;
import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheModelWeb<K, V> extends CacheModel<K, V>
{
	/**
	 * 可加载
	 */
	private boolean canReLoad = true;
	/**
	 * 可删除
	 */
	private boolean canRemove = true;
	/**
	 * 可Init加载
	 */
	private boolean canReInit = true;
	/**
	 * 最大
	 */
	private int max = Integer.MAX_VALUE; 
	/**
	 * 应用编号
	 */
	private String connectId;
	private String name;
	private String remark;
	public CacheModelWeb(String name, String remark, int max)
	{
		super(max);
		this.name = name;
		if(remark != null) this.remark = remark;
		if(max > 0)
		{
			this.max = max;
		}
	}

	public CacheModelWeb(String name, int max)
	{
		this(name, null, max);
	}

	public CacheModelWeb(String name)
	{
		this(name, null, -1);
	}
	public String getConnectId()
	{
		return connectId;
	}
	public  CacheModelWeb setConnectId(String connectId)
	{
		this.connectId = connectId;
		return this;
	}
	public CacheModelWeb(String name, String remark)
	{
		this(name, remark, Integer.MAX_VALUE);
	}

	public final int getMax()
	{
		return this.max;
	}

	public int getCacheCount()
	{
		return super.getCacheDatas().size();
	}

	public String getClassName()
	{
		return getClass().getName();
	}

	public final Map<K, Map<String, Object>> getCacheDetail()
	{
		// LinkedHashMap keeps the iteration order of the key set of getCacheDatas. Each value is a
		// small map with the keys key, content, use and time.
		Map<K, Map<String, Object>> map = new LinkedHashMap();
		Map<K, V> datas = getCacheDatas();
		for (K key : datas.keySet())
		{
			CacheObj<V> cacheObj = getCacheObj_(key);
			Map<String, Object> temp = new LinkedHashMap();
			temp.put("key", key);
			temp.put("content", JsonUtil.objecte2JsonString(cacheObj.value));
			temp.put("use", cacheObj.useCount);
			temp.put("time", cacheObj.time);
			map.put(key, temp);
		}
		return map;
	}


	public boolean isCanRemove()
	{
		return this.canRemove;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRemark()
	{
		return this.remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}


	protected V getDB(K key) throws CustomException
	{
		return null;
	};
	public boolean isCanReInit()
	{
		return this.canReInit;
	}
	
	public void setCanReInit(boolean canReInit)
	{
		this.canReInit = canReInit;
	}

	public boolean isCanReLoad()
	{
		return canReLoad;
	}

	public void setCanReLoad(boolean canReLoad)
	{
		this.canReLoad = canReLoad;
		// canRemove is private and has no setter of its own, so after construction it always holds
		// the last value passed here.
		this.canRemove = canReLoad;
	}


}
