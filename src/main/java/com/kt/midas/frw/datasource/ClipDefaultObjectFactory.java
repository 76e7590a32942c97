/*
 * When MyBatis asks its object factory for the exact Map interface, it builds a
 * LinkedCaseInsensitiveMap, so keys ignore case; other types resolve as usual.
 */
package com.kt.midas.frw.datasource;

import java.util.Map;

import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class ClipDefaultObjectFactory extends DefaultObjectFactory {

	private static final long serialVersionUID = -8676953793478018597L;


	@Override
	protected Class<?> resolveInterface(Class<?> type) {
		if(type == Map.class){
			return LinkedCaseInsensitiveMap.class;
		}
		return super.resolveInterface(type);
	}


}
