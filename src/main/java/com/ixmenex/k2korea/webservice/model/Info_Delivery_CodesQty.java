package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info_Codes;

public class Info_Delivery_CodesQty extends Info_Codes {
    /**
     * The counts are ints and YN_RFID is a boolean, so unset values read as 0 and false.
     */
    public int QTY; // 수량
    public int QT_SOLID; // 단수
    public int QT_ASSORT; // 낱박스수

    public String DS_BARCODE; // 바코드
    public boolean YN_RFID; // RFID 사용 유무
}
