package com.kt.midas.frw.base;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * 하위 클래스에서 JSON 형태로 입출력되는 VO의 부모 역할을 할 추상클래스
 *
 * 다음특징을 반영한다.
 * <ul>
 * <li>null값인 경우에는 JSON에 변환시 제외됨.</li>
 * </ul>
 *	
 */

@JsonPropertyOrder(alphabetic = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class AbstractBaseJsonVO extends AbstractBaseVO {

	/**
	 * string이 null일 경우 empty string으로 바꿔준다.
	 * @param str 변환할 문자열
	 * @return null이면 빈 문자열, 아니면 str
	 */
	protected String null2Empty(String str){
		if(str == null){
			return "";
		}else{
			return str;
		}
	}
}
