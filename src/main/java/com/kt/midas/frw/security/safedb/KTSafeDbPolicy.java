package com.kt.midas.frw.security.safedb;

/**
 * <pre>
 * 1. 명칭 : 컬럼 암호화 명세 Enum 클래스
 * 2. 설명 : Policy테이블의 컬럼명
 * 3. 기타
 * </pre>
 */
public enum KTSafeDbPolicy {

    KT_IDENTITY_NO      // $주민번호 : 개인정보
  , KT_JUMIN_NO         // $주민등록번호 : 개인정보
  , KT_DRIVER_NO        // $운전면허번호 : 개인정보
  , KT_FOREIGNER_NO     // $외국인번호 : 개인정보
  , KT_PASSPORT_NO      // $여권번호 : 개인정보
  , KT_FINANCE_NO       // $신용계좌 : 금융정보
  , KT_CARD_NO          // $카드번호 : 금융정보
  , KT_ACCOUNT_NO       // $계좌번호 : 금융정보
  , KT_LOCATION_NO      // $주소 : 개인정보
  , KT_PASSWORD_2way_NO // $상담비밀번호 : 개인정보
  , KT_BIO_NO           // $지문정보 : 개인정보

  , KT_ETC_2way
  , KT_PASSWORD_NO      /* 1-way 암호화 */
  , KT_ETC
  , KT_RESERVED_1
  , KT_RESERVED_2
  , KT_RESERVED_3
  ;

}
