package com.kt.midas.frw.base;

import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBaseDAO extends SqlSessionDaoSupport {

	/**
	 * {@link SqlSessionTemplate}을 설정
	 * @param sqlSessionTemplate the sqlSessionTemplate
	 */
	@Override
	@Autowired
	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		super.setSqlSessionTemplate(sqlSessionTemplate);
	}
	
	/**
	 * MyBatis 쿼리 namespace명과 쿼리명을 '.'으로 조합하여 쿼리 id를 생성
	 * @param namespace 쿼리 namespace
	 * @param id 쿼리명
	 * @return namespace.id 형태의 쿼리 id
	 */
	protected String genSqlId(String namespace, String id){
		StringBuilder sb = new StringBuilder();
		sb.append(namespace);
		sb.append(".");
		sb.append(id);
		return sb.toString();
	}
}
