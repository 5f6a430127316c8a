/*
 * Keeps cached values in an insertion-ordered map wrapped by Collections.synchronizedMap, each
 * value inside a CacheObj that getCacheObj stamps with an access time and a use count. When a
 * positive max is set, put first runs validate3, which cuts the entries into five position-based
 * slices and has one thread per slice drop that slice's least-used half, while the calling thread
 * holds the cache's lock and waits on a latch. ClearCacheTask runs the single-threaded validate
 * every twenty seconds, and the remaining private routines pick entries to drop by other rules.
 * Mutating methods synchronize on the cache instance, while single map calls such as getCacheObj_
 * rely on the wrapper's own lock.
 */
package com.dranenex.cache.map;

import com.dranenex.cache.core.Cache;
import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * @Description:并发SynchronizedMap缓存
 */
public class ConcurrentMapCache implements Cache{

	/**
	 * Entry limit; put only evicts when it is positive, so 0 means no limit.
	 */
	private int max;

	public ConcurrentMapCache(){
		// Field initializers run before this body, so cacheObjMap is already a LinkedHashMap here;
		// wrapping it keeps insertion order while each single map call takes the wrapper's lock.
		cacheObjMap = Collections.synchronizedMap(cacheObjMap);
	}

	/**
	 * A non-positive max is ignored and the field stays 0, which puts no limit on the cache.
	 */
	public ConcurrentMapCache(int max){
		this();
		if(max>0){
			this.max = max;
		}	
	}

	final int getMax(){
		return max;
	}

	/**
	 * Unlike the int constructor, any value is stored; a zero or negative max still means no limit
	 * because put tests max>0.
	 */
	public final void setMax(int max) {
		this.max = max;
	}

	private Map<Object,CacheObj<Object>> cacheObjMap = new LinkedHashMap<>();

	@Override
	public final Object get(Object key) {

		// Goes through getCacheObj, so a plain read also refreshes the entry's time and raises its
		// use count, which the eviction routines rank by.
		CacheObj<Object> cache = getCacheObj(key);
		if(cache==null){
			return null;
		}
		return cache.value;
	}

	@Override
	public final synchronized CacheObj<Object> getCacheObj(Object key) {
		CacheObj<Object> cache = cacheObjMap.get(key);
		if(cache==null){
			return null;
		}
		cache.time = System.currentTimeMillis();
		cache.useCount++;
		return cache;
	}

	@Override
	public final CacheObj<Object> getCacheObj_(Object key) {
		// Reads without touching time or useCount, so callers can inspect an entry without
		// changing its eviction rank.
		return cacheObjMap.get(key);
	}

	@Override
	public final synchronized void remove(Object key) throws CustomException {
		cacheObjMap.remove(key);
	}
	@Override
	public synchronized void put(Object key, Object value) throws CustomException {
		//加锁删除，防止map不断加入需要删除的缓存
		if(max>0 && cacheObjMap.size()>=max){
			validate3();
		}

		CacheObj<Object> c = new CacheObj<>(value);
		cacheObjMap.put(key, c);
	}

	@Override
	public synchronized void clear() throws CustomException {

		cacheObjMap.clear();	
	}



	private final synchronized void validate(){
		// 取出最少使用的次数进行删除
		long t = System.currentTimeMillis();
		// Histogram of use count to number of entries with that count, kept sorted so the cut-off
		// loop can walk counts upward.
		TreeMap<Integer,Integer> useCountMap = new TreeMap<Integer,Integer>();
		Collection<CacheObj<Object>> values	= cacheObjMap.values();
		for (CacheObj<Object> cacheObj : values) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			Integer count = useCountMap.get(useCount);
			if(count==null){
				count = 1;
			}else{
				count = count + 1;
			}
			useCountMap.put(useCount, count);
		}
		System.err.println(new StringBuilder("第一步时间=").append((System.currentTimeMillis() - t)).toString());


		System.out.println(new StringBuilder("useCountMap==").append(useCountMap).toString());

		long t1 = System.currentTimeMillis();
		System.err.println(new StringBuilder("t1=").append((t1 - t)).toString());
		Set<Integer> keys = useCountMap.keySet();

		System.err.println(keys);
		// Cut-off: whole buckets are added from the lowest count until at least saveCount entries
		// are covered, and useCount ends as the last bucket added. With max 10 (saveCount 5) and
		// buckets {0:2, 1:2, 2:4}, totals go 2, 4, 8, so the cut-off is 2. With max 0, saveCount
		// is 0, the loop breaks at once, useCount stays -1 and nothing is removed.
		int saveCount = getSaveCount();
		int count = 0;
		int useCount  = -1;
		for (Integer i : keys) {						
			if(count>=saveCount){
				break;
			}
			useCount = i;
			count+= useCountMap.get(i);
		}
		long t2 = System.currentTimeMillis();
		System.err.println(new StringBuilder("t2=").append((t2 - t1)).toString());
		Iterator<CacheObj<Object>> it = cacheObjMap.values().iterator();
		int i = 0;
		// Removes at most saveCount entries at or below the cut-off, oldest first. The iterator's
		// remove keeps the walk valid.
		while(it.hasNext()){
			CacheObj<Object> value =  it.next();
			if(value.useCount<=useCount){
				i++;
				if(i<=saveCount){
					it.remove();
				}
			}
		}

		System.err.println(new StringBuilder("缓存删除时间=").append((System.currentTimeMillis() - t)).toString());
	}


	// 加锁分段清理缓存
	private final synchronized void validate2(){
		// Runs only once the map holds at least max entries.
		if(cacheObjMap.size() < max ){
			return;
		}
		int sum = 0;
		// 取出最少使用的次数进行删除
		TreeMap<Integer,Integer> dCountMap = new TreeMap<>();
		Collection<CacheObj<Object>> dvalues = cacheObjMap.values();
		for (CacheObj<Object> cacheObj : dvalues) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			Integer count = dCountMap.get(useCount);
			if(count==null){
				count = 1;
			}else{
				count = count + 1;
			}
			dCountMap.put(useCount, count);
		}

		System.out.println(new StringBuilder("dCountMap==").append(dCountMap).toString());

		long t = System.currentTimeMillis();
		Iterator<java.util.Map.Entry<Object, CacheObj<Object>>> entryIterator = cacheObjMap.entrySet().iterator();
		Iterator<java.util.Map.Entry<Object, CacheObj<Object>>> countIterator = cacheObjMap.entrySet().iterator();

		TreeMap<Integer,Integer> oneCountMap = new TreeMap<Integer,Integer>();
		TreeMap<Integer,Integer> twoCountMap = new TreeMap<Integer,Integer>();
		TreeMap<Integer,Integer> threeCountMap = new TreeMap<Integer,Integer>();
		TreeMap<Integer,Integer> fourCountMap = new TreeMap<Integer,Integer>();
		TreeMap<Integer,Integer> fiveCountMap = new TreeMap<Integer,Integer>();

		// sum is the position of the current countIterator entry; each run of 10,000,000 positions
		// is tallied into its own histogram, and at each boundary the cut-off for that run is the
		// lowest count whose running total reaches 5,000,000.
		while(countIterator.hasNext()){
			if(sum<=10000000){
				Integer useCount = countIterator.next().getValue().useCount;
				Integer count = oneCountMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				oneCountMap.put(useCount, count);
			}
			if(sum == 10000000){
				Set<Integer> keys = oneCountMap.keySet();
				getSaveCount();
				int count = 0;
				int useCount  = -1;
				for (Integer i : keys) {						
					if(count>=5000000){
						break;
					}
					useCount = i;
					count+= oneCountMap.get(i);
				}
				int j = 0;
				// entryIterator is created once, so this scan and the later boundary scans share
				// its position; j counts matches and only the first 10,000,000 at or below the
				// cut-off are removed.
				while(entryIterator.hasNext()){
					java.util.Map.Entry<Object, CacheObj<Object>> tempEntry = entryIterator.next();
					CacheObj<Object> value = tempEntry.getValue();
					if(value.useCount<=useCount){
						j++;
						if(j<=10000000){
							cacheObjMap.remove(tempEntry.getKey());
						}
					}
				}
			}	
			if(sum>10000000 && sum <= 20000000){
				Integer useCount = countIterator.next().getValue().useCount;
				Integer count = twoCountMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				twoCountMap.put(useCount, count);
			}
			if(sum ==  20000000){
				Set<Integer> keys = twoCountMap.keySet();
				getSaveCount();
				int count = 0;
				int useCount  = -1;
				for (Integer i : keys) {						
					if(count>=5000000){
						break;
					}
					useCount = i;
					count+= twoCountMap.get(i);
				}
				int j = 10000000;
				while(entryIterator.hasNext()){
					java.util.Map.Entry<Object, CacheObj<Object>> tempEntry = entryIterator.next();
					CacheObj<Object> value = tempEntry.getValue();
					if(value.useCount<=useCount){
						j++;
						if(j<=20000000){
							cacheObjMap.remove(tempEntry.getKey());
						}
					}
				}
			}	
			if(sum>20000000 && sum <=30000000){
				Integer useCount = countIterator.next().getValue().useCount;
				Integer count = threeCountMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				threeCountMap.put(useCount, count);
			}
			if(sum == 30000000){
				Set<Integer> keys = threeCountMap.keySet();
				getSaveCount();
				int count = 0;
				int useCount  = -1;
				for (Integer i : keys) {						
					if(count>=5000000){
						break;
					}
					useCount = i;
					count+= threeCountMap.get(i);
				}
				int j = 20000000;
				while(entryIterator.hasNext()){
					java.util.Map.Entry<Object, CacheObj<Object>> tempEntry = entryIterator.next();
					CacheObj<Object> value = tempEntry.getValue();
					if(value.useCount<=useCount){
						j++;
						if(j<=30000000){
							cacheObjMap.remove(tempEntry.getKey());
						}
					}
				}
			}
			if(sum>30000000 && sum <=40000000){
				Integer useCount = countIterator.next().getValue().useCount;
				Integer count = fourCountMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				fourCountMap.put(useCount, count);
			}
			if(sum == 40000000){
				Set<Integer> keys = fourCountMap.keySet();
				getSaveCount();
				int count = 0;
				int useCount  = -1;
				for (Integer i : keys) {						
					if(count>=5000000){
						break;
					}
					useCount = i;
					count+= fourCountMap.get(i);
				}
				int j = 30000000;
				while(entryIterator.hasNext()){
					java.util.Map.Entry<Object, CacheObj<Object>> tempEntry = entryIterator.next();
					CacheObj<Object> value = tempEntry.getValue();
					if(value.useCount<=useCount){
						j++;
						if(j<=40000000){
							cacheObjMap.remove(tempEntry.getKey());
						}
					}
				}
			}

			if(sum>40000000){
				Integer useCount = countIterator.next().getValue().useCount;
				Integer count = fiveCountMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				fiveCountMap.put(useCount, count);
			}

			// The last run closes when sum equals max rather than at a fixed boundary, and its
			// removal limit is max as well.
			if(sum == max){
				Set<Integer> keys = fiveCountMap.keySet();
				getSaveCount();
				int count = 0;
				int useCount  = -1;
				for (Integer i : keys) {						
					if(count>=5000000){
						break;
					}
					useCount = i;
					count+= fiveCountMap.get(i);
				}
				int j = 40000000;
				while(entryIterator.hasNext()){
					java.util.Map.Entry<Object, CacheObj<Object>> tempEntry = entryIterator.next();
					CacheObj<Object> value = tempEntry.getValue();
					if(value.useCount<=useCount){
						j++;
						if(j<=max){
							cacheObjMap.remove(tempEntry.getKey());
						}
					}
				}
			}

			sum ++;

		}


		System.err.println(new StringBuilder("缓存删除时间=").append((System.currentTimeMillis() - t)).toString());


		// 统计删除后剩余缓存的使用次数
		TreeMap<Integer,Integer> aCountMap = new TreeMap<Integer,Integer>();
		Collection<CacheObj<Object>> values	= cacheObjMap.values();
		for (CacheObj<Object> cacheObj : values) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			Integer count = aCountMap.get(useCount);
			if(count==null){
				count = 1;
			}else{
				count = count + 1;
			}
			aCountMap.put(useCount, count);
		}

		System.out.println(new StringBuilder("aCountMap==").append(aCountMap).toString());
	}





	/**
	 * 加锁分段多线程清理缓存
	 */
	private final synchronized void validate3(){
		// 取出最少使用的次数进行删除
		TreeMap<Integer,Integer> originalCountMap = new TreeMap<Integer,Integer>();
		// The starting distribution is only logged; each thread later builds its own histogram for
		// its slice.
		Collection<CacheObj<Object>> values	= cacheObjMap.values();
		for (CacheObj<Object> cacheObj : values) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			Integer count = originalCountMap.get(useCount);
			if(count==null){
				count = 1;
			}else{
				count = count + 1;
			}
			originalCountMap.put(useCount, count);
		}

		System.err.println(new StringBuilder("原先缓存使用次数").append(originalCountMap).toString());

		Long start = System.currentTimeMillis();

		Iterator<Map.Entry<Object, CacheObj<Object>>> iterator = cacheObjMap.entrySet().iterator();

		List<Map.Entry<Object, CacheObj<Object>>> list_one = new ArrayList<>();
		List<Map.Entry<Object, CacheObj<Object>>> list_two = new ArrayList<>();
		List<Map.Entry<Object, CacheObj<Object>>> list_three = new ArrayList<>();
		List<Map.Entry<Object, CacheObj<Object>>> list_four = new ArrayList<>();
		List<Map.Entry<Object, CacheObj<Object>>> list_five = new ArrayList<>();


		// i is incremented before the tests, so the first slice takes positions 1 to 9,999,999,
		// the next 10,000,000 to 19,999,999 and so on, and the fifth takes everything from
		// 40,000,000 on. A map below 10,000,000 entries puts every entry in list_one and leaves
		// the other four lists empty.
		int i =0;
		while (iterator.hasNext()) {
			i++;
			Map.Entry<Object, CacheObj<Object>> entry = iterator.next();
			if(i<10000000){

				list_one.add(entry);
				continue;

			}

			if(i<20000000){

				list_two.add(entry);
				continue;

			}

			if(i<30000000){

				list_three.add(entry);
				continue;

			}

			if(i<40000000){

				list_four.add(entry);
				continue;

			}

			list_five.add(entry);

		}
		int threadNumber = 5;

		// The latch starts at one per thread and each deleteCache counts it down after its
		// removals, so await returns only when all five slices are done. Since this method is
		// synchronized, other synchronized cache calls wait too; the threads still proceed because
		// cacheObjMap.remove locks the synchronized map, not the cache.
		CountDownLatch countDownLatch = new CountDownLatch(threadNumber);

		new deleteCache(list_one,countDownLatch).start();
		new deleteCache(list_two,countDownLatch).start();
		new deleteCache(list_three,countDownLatch).start();
		new deleteCache(list_five,countDownLatch).start();
		new deleteCache(list_four,countDownLatch).start();

		try {
			// If interrupted, the trace is printed and the method goes on to the final tally
			// without waiting for the threads.
			countDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Long end = System.currentTimeMillis() - start;
		System.err.println(new StringBuilder("执行总时间").append(end).toString());

		// Tally after removal, for logging only.
		TreeMap<Integer,Integer> endCountMap = new TreeMap<Integer,Integer>();
		Collection<CacheObj<Object>> endValues	= cacheObjMap.values();
		for (CacheObj<Object> cacheObj : endValues) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			Integer count = endCountMap.get(useCount);
			if(count==null){
				count = 1;
			}else{
				count = count + 1;
			}
			endCountMap.put(useCount, count);
		}

		System.err.println(new StringBuilder("结束缓存使用次数").append(endCountMap).toString());

	}


	/**
	 * Drops every entry whose use count is at or below the midpoint of the smallest and largest
	 * counts, with integer division: counts ranging 1 to 6 give (6+1)/2 = 3, so entries with 1, 2
	 * or 3 uses go. There is no removal cap, so if all entries share one count, all are removed.
	 */
	private final synchronized void validateByHalf(){
		if(cacheObjMap.size() < max ){
			return;
		}

		long start = System.currentTimeMillis();

		// 取出最少使用的次数进行删除
		int maxUseCount = 0;
		int minUseCount = -1;
		Collection<CacheObj<Object>> values	= cacheObjMap.values();
		for (CacheObj<Object> cacheObj : values) {
			// 统计使用次数
			Integer useCount = cacheObj.useCount;
			if(useCount>maxUseCount){
				maxUseCount = useCount;
			}
			// minUseCount < 0 only before the first entry, so the first count seeds the minimum.
			if(useCount<minUseCount || minUseCount<0){
				minUseCount = useCount;
			}
		}
		System.err.println(new StringBuilder("第一步用时:").append(System.currentTimeMillis()-start).toString());

		int useCount = (maxUseCount+minUseCount)/2;

		System.out.println(new StringBuilder("useCount==").append(useCount).toString());

		Iterator<CacheObj<Object>> it = cacheObjMap.values().iterator();
		while(it.hasNext()){
			CacheObj<Object> value =  it.next();
			if(value.useCount<=useCount){	
				it.remove();
			}
		}

		System.err.println(new StringBuilder("总用时").append(System.currentTimeMillis()-start).toString());

	}




	/**
	 * 清理缓存,按排序结果删除前一半缓存
	 */
	private void clearCache(){
		long start = System.currentTimeMillis();
		// The size check guarantees at least max entries, so indexes 0 to max/2-1 exist in mList.
		if(cacheObjMap.size() < max ){
			return;
		}
		// 排序
		List<Map.Entry<Object, CacheObj<Object>>> mList = new ArrayList<Map.Entry<Object, CacheObj<Object>>>(cacheObjMap.entrySet());
		// Order comes from CacheObj.compareTo; the first max/2 entries in that order are removed.
		Collections.sort(mList, new Comparator<Map.Entry<Object, CacheObj<Object>>>() {
			@Override
			public int compare(Map.Entry<Object, CacheObj<Object>> o1,
					Map.Entry<Object, CacheObj<Object>> o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});
		//删除部分key
		for (int i = 0; i < max/2; i++) {
			cacheObjMap.remove(mList.get(i).getKey());
		}
		System.err.println(System.currentTimeMillis()-start);
	}


	/**
	 * Half the limit, rounded down: max 7 gives 3, max 0 gives 0.
	 */
	private int getSaveCount(){
		return max/2;
	}




	@Override
	public final synchronized Map<Object,Object> getCacheMap(){
		// Builds a new map of keys to raw values in insertion order; reading through cacheObjMap
		// directly leaves time and use counts unchanged.
		Map<Object, Object> map =
				new LinkedHashMap<Object, Object>();
		Set<Object> keySet = cacheObjMap.keySet();
		for (Object key : keySet) {
			map.put(key, cacheObjMap.get(key).value);
		}
		return map;
	}

	@Override
	public final synchronized void setCacheMap(Map<Object,Object> dataMap){
		// A null map is ignored and keeps the current contents; any other map replaces them
		// entirely, each value wrapped in a new CacheObj built with 0 as its second argument.
		if(dataMap == null){
			return;
		}
		cacheObjMap.clear();
		Set<Object> keySet = dataMap.keySet();
		for (Object key : keySet) {
			cacheObjMap.put(key, new CacheObj<Object>(dataMap.get(key),0));
		}
	}

	/**
	 * Loops forever, sleeping 20 seconds before each validate call; an interrupt during the sleep
	 * ends the loop and the thread. As an inner class it evicts from the enclosing cache.
	 */
	public class ClearCacheTask extends Thread{

		@Override
		public void run() {
			try {
				while(true){
					System.out.println("清理缓存");
					Thread.sleep(1000*20);
					validate();
				}				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Worker for validate3: evicts from the enclosing cache's map using one slice of entries, then
	 * signals the shared latch.
	 */
	public class deleteCache extends Thread{

		private List<Map.Entry<Object, CacheObj<Object>>> list;

		private CountDownLatch countDownLatch;

		public deleteCache(){

		}

		public deleteCache(List<Map.Entry<Object, CacheObj<Object>>> list,CountDownLatch countDownLatch){	
			this.list = list;
			this.countDownLatch = countDownLatch;
		}

		@Override
		public void run() {

			// Each thread ranks only its own slice. The cut-off is the smallest use count at which
			// the running total of lower buckets reaches half the slice. For example, with counts
			// {0:3, 1:4, 2:5}, half is 6, the running total is 3 after bucket 0 and 7 after bucket
			// 1, so the cut-off is 1.
			TreeMap<Integer,Integer> countMap = new TreeMap<Integer,Integer>();
			for (int i = 0; i < list.size(); i++) {
				Integer useCount = list.get(i).getValue().useCount;
				Integer count = countMap.get(useCount);
				if(count==null){
					count = 1;
				}else{
					count = count + 1;
				}
				countMap.put(useCount, count);
			}

			System.out.println(new StringBuilder(String.valueOf(getId())).append("淘汰线程原先缓存使用次数：").append(countMap).toString());

			Set<Integer> keys = countMap.keySet();
			int count = 0;
			int useCount  = -1;
			for (Integer i : keys) {						
				// An empty slice has no buckets, so useCount stays -1 and the removal loop has
				// nothing to visit.
				if(count>=list.size()/2){
					break;
				}
				useCount = i;
				count+= countMap.get(i);
			}

			System.out.println(new StringBuilder(String.valueOf(getId())).append("淘汰线程使用次数红线：").append(useCount).toString());

			// Whole buckets go at once, so more entries than the limit can be removed. In the
			// example above, 7 entries are removed, not 6.
			for (int k = 0; k < list.size(); k++) {
				Map.Entry<Object, CacheObj<Object>> tempEntry = list.get(k);
				CacheObj<Object> value = tempEntry.getValue();
				if(value.useCount<=useCount){
					cacheObjMap.remove(tempEntry.getKey());					
				}
			}

			countDownLatch.countDown();
		}
	}

}
