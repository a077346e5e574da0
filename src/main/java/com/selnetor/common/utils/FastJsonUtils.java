/*
 * Thin wrappers over fastjson's parse and serialize calls.
 */
package com.selnetor.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

public class FastJsonUtils {
	/** JSON 串转为 Map，嵌套的对象也是 Map */
	public static Map<String, Object> json2map(String json) {
		// The anonymous TypeReference subclass keeps the Map<String, Object> type argument
		// available to the parser at runtime.
		return JSON.parseObject(json, new TypeReference<Map<String, Object>>() {});
	}

	public static String toJSON(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static String map2Json(Map<?, ?> map) {
		return JSON.toJSONString(map);
	}
}
