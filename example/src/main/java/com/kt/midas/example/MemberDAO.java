package com.kt.midas.example;

import com.kt.midas.frw.base.AbstractBaseDAO;

import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 회원 DAO (mapper/member.xml)
 *
 */
@Repository
public class MemberDAO extends AbstractBaseDAO {

	private static final String NAMESPACE = "member";

	/**
	 * 회원 등록 (MASTER)
	 * @param member custId, name, identNo(암호화된 값)
	 * @return 등록 건수
	 */
	@Transactional
	public int insertMember(Map<String, String> member) {
		return getSqlSession().insert(genSqlId(NAMESPACE, "insertMember"), member);
	}

	/**
	 * 회원 조회 (SLAVE)
	 * @param custId 고객 식별자
	 * @return 회원 row, 없으면 null
	 */
	@Transactional(readOnly = true)
	public Map<String, Object> selectMember(String custId) {
		return getSqlSession().selectOne(genSqlId(NAMESPACE, "selectMember"), custId);
	}
}
