/*
 * Limits, for the whole process, how many caches each partner may start within an hour. Each
 * registered partner has a Limiter that keeps the timestamps of recorded caches and drops those
 * older than an hour before every check. A partner counts as available while fewer than its limit
 * remain. The map starts with AD_PARTNER_FACEBOOK limited to 100; registerAdCacheLimit adds other
 * partners, and recordAdCache checks and records in one call.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.common.AdConstant;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdCacheLimitation
{
	private static final AdCacheLimitation instance = new AdCacheLimitation();

	public static AdCacheLimitation getInstance(){
		return instance;
	}

	ConcurrentHashMap<String, Limiter> limiters;

	private AdCacheLimitation(){
		limiters = new ConcurrentHashMap<String, Limiter>();
		limiters.put(AdConstant.AD_PARTNER_FACEBOOK, new Limiter(100));
	}

	public boolean recordAdCache(String partner){
		// An unregistered partner is never recorded and gets false, the same value a registered
		// partner gets at its limit.
		if(partner != null && limiters.containsKey(partner)){
			return limiters.get(partner).tryRecord();
		}
		else
			return false;
	}

	public boolean registerAdCacheLimit(String partner, int limit){
		// The first limit registered for a partner wins; later calls return false and leave it
		// unchanged.
		if(partner != null && !limiters.containsKey(partner)){
			limiters.put(partner, new Limiter(limit));
			return true;
		}
		else
			return false;
	}

	public boolean isNewCacheAvailable(String partner){
		if(partner != null && !limiters.containsKey(partner)){
			// non-registered partner, treat as available
			return true;
		}
		else
			return limiters.get(partner).isAvailable();
	}

	public String dump() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		for (String key : limiters.keySet()) {
			Limiter limiter = limiters.get(key);
			builder.append(key + ":");
			builder.append(limiter.describe());
			builder.append("\n");
		}

		return builder.toString();
	}

	private class Limiter {
		ConcurrentLinkedQueue<Date> timestamps;
		int limit;

		public Limiter(int n){
			timestamps = new ConcurrentLinkedQueue<Date>();
			limit = n;
		}

		void evictExpired(){
			while(!this.timestamps.isEmpty()) {
				Date newTime = new Date();
				// The queue keeps insertion order, so only the head needs checking. Integer
				// division floors to whole seconds: a record 3,601 s old is over 3,600 and
				// evicted, while one 3,600.9 s old reads as 3,600 and stays.
				long secondsPassed = (newTime.getTime() - this.timestamps.peek().getTime()) / 1000;
				if (secondsPassed > 60 * 60) {
					this.timestamps.poll();
				} else {
					break;
				}
			}
		}

		public boolean isAvailable(){
			evictExpired();

			return timestamps.size() < this.limit;
		}

		/**
		 * synchronized makes the check and the add one step per limiter, so two callers at count
		 * limit-1 cannot both pass.
		 */
		public synchronized boolean tryRecord(){
			if (!isAvailable())
				return false;
			else {
				timestamps.add(new Date());
				return true;
			}
		}

		public int getLimit(){
			return limit;
		}

		public int getCount(){
			return timestamps.size();
		}

		/**
		 * Builds "count/limit", plus the oldest kept timestamp if any, e.g. "3/100 -- <date>". It
		 * does not evict first, so the count may include expired entries.
		 */
		public String describe() {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(getCount());
			stringBuilder.append("/");
			stringBuilder.append(getLimit());
			if(timestamps.size() > 0) {
				stringBuilder.append(" -- ");
				stringBuilder.append(timestamps.peek().toString());
			}

			return stringBuilder.toString();
		}
	}
}
