package com.kt.midas.example;

import com.initech.safedb.sdk.exception.SafeDBSDKException;
import com.kt.midas.frw.exception.MessageException;
import com.kt.midas.frw.security.safedb.KTSafeDbCipher;
import com.kt.midas.frw.vo.ResponseVO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 회원 등록/조회 컨트롤러
 *
 */
@Controller
public class MemberController {

	@Autowired
	private MemberDAO memberDAO;
	@Autowired
	private KTSafeDbCipher cipher;

	/**
	 * 회원 등록: identNo는 암호화하여 저장
	 * @param member {custId, name, identNo}
	 * @return custId
	 */
	@RequestMapping(value = "/members", method = RequestMethod.POST)
	@ResponseBody
	public ResponseVO create(@RequestBody Map<String, String> member) throws SafeDBSDKException {
		Map<String, String> row = new HashMap<String, String>(member);
		row.put("identNo", cipher.encrypt(member.get("identNo")));
		memberDAO.insertMember(row);
		return ResponseVO.create().success().data("custId", member.get("custId"));
	}

	/**
	 * 회원 조회: identNo는 복호화하여 응답
	 * @param custId 고객 식별자
	 * @return member
	 */
	@RequestMapping(value = "/members", method = RequestMethod.GET)
	@ResponseBody
	public ResponseVO get(@RequestParam("cust_id") String custId) throws SafeDBSDKException {
		Map<String, Object> member = memberDAO.selectMember(custId);
		if (member == null) {
			throw new MessageException("EXM.MEMBER_0001.404", custId);
		}
		member.put("ident_no", cipher.decrypt((String) member.get("ident_no")));
		return ResponseVO.create().success().data("member", member);
	}
}
