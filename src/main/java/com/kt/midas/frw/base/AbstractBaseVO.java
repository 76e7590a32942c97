package com.kt.midas.frw.base;

import java.io.Serializable;

/**
 * 모든 VO의 부모 역할을 할 추상클래스
 *
 */
public abstract class AbstractBaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
}
