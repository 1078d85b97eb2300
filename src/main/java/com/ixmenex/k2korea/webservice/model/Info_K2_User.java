package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info;

/**
 * k2 사용자 정보
 */
public class Info_K2_User implements Info {
    public boolean YN_GIFT_CAN_MOVE_DELI; // 매장 사용자가 선물판매셋팅 가능 여부

    public Info_K2_User() {
        // Defaults to true, so gift setting stays allowed unless a caller clears it.
        this.YN_GIFT_CAN_MOVE_DELI = true;
    }
}
