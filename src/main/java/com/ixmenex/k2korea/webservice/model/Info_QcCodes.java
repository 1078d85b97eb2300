package com.ixmenex.k2korea.webservice.model;

import java.util.ArrayList;
import java.util.List;

public class Info_QcCodes {
    /**
     * Both lists start empty rather than null, so callers can add to them directly.
     */
    public List<String> TOTAL_CODES = new ArrayList<>(); // 전체 코드 리스트
    public List<String> ERROR_CODES = new ArrayList<>(); // 인터넷 비정상 코드
}
