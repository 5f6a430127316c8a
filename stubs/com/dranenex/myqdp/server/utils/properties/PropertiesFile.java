package com.dranenex.myqdp.server.utils.properties;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's server utilities, which no registry serves: reads a properties file
 * from the classpath.
 */
public class PropertiesFile {

	public static Map<String, String> properties2Map(String fileName)throws CustomException{
		InputStream in = PropertiesFile.class.getClassLoader().getResourceAsStream(fileName);
		if(in == null){
			throw new CustomException("", "找不到配置文件：" + fileName);
		}
		Properties properties = new Properties();
		try {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		} catch (IOException e) {
			throw new CustomException(e);
		}
		Map<String, String> map = new HashMap<String, String>();
		for(String key : properties.stringPropertyNames()){
			map.put(key, properties.getProperty(key));
		}
		return map;
	}
}
