/*
 * Builds a JSON response with a return code, a message and a payload through chained calls. The
 * payload starts as an insertion-ordered map that data, putData and setData fill; dataAll swaps in
 * another object and locks that map.
 */
package com.kt.midas.frw.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.kt.midas.frw.base.AbstractBaseJsonVO;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResponseVO extends AbstractBaseJsonVO {
	private static final long serialVersionUID = -1007527711985496846L;
	private static final String ACCESS_ERROR_MSG = "dataAll 호출 후에는 호출할 수 없습니다.";
	private String retcode;
	private String retmsg; 
	/**
	 * Set only by dataAll; once true, each map-writing method throws IllegalAccessError.
	 */
	@JsonIgnore boolean isAll;
	
	//response
	@JsonIgnore private final Map<String, Object> map = new LinkedHashMap<>();
	/**
	 * Starts as the map itself, so entries added earlier are serialized under data.
	 */
	private Object data = map;
	
	public static ResponseVO create() {
		return new ResponseVO();
	}
	
	public ResponseVO data(String key, Object value) {
		if (isAll) throw new IllegalAccessError(ACCESS_ERROR_MSG); 
		map.put(key, value);
		return this;
	}
	
	public ResponseVO dataAll(Object target) {
		this.data = target;
		isAll = true;
		return this;
	}
	
	public ResponseVO fail(String code, String msg) {
		this.retcode = code;
		this.retmsg = msg;
		return this;
	}
	
	public ResponseVO success() {
		this.retcode = "OK";
		this.retmsg = "SUCCESS";
		return this;
	}

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}

	public Object getData() {
		return this.data;
	}

	public void setData(Map map) {
		if (isAll) throw new IllegalAccessError(ACCESS_ERROR_MSG);
		this.map.putAll(map);
	}
	
	public void putData(String key, Object value) {
		if (isAll) throw new IllegalAccessError(ACCESS_ERROR_MSG);
		map.put(key, value);
	}
	
	/**
	 * Unlike dataAll, leaves isAll false, so later map writes succeed but getData no longer
	 * returns them.
	 */
	public ResponseVO withData(Object data) {
		this.data = data;
		return this;
	}
}
