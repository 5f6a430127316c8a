package com.dranenex.json.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the maker's JSON utilities, which no registry serves: hands the work to Jackson.
 */
public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String objecte2JsonString(Object obj){
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
