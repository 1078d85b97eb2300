/*
 * Holds a snapshot of a scanner device's status as plain public fields with no logic;
 * start_variable_value is a boxed Boolean, so unlike the two primitive flags it may be null.
 */
package com.ixmenex.common.model;

/**
 * RF 스캐너의 상태를 보여주는 데이터 모델
 */
public class PdaReaderStatusReport {

    public String device_model;
    public int os_version;
    public String current_mode;
    public String current_context;
    public Boolean start_variable_value;
    public String reader_context;
    public String listener_status;
    public String bluebird_reader_serial;
    public String pda_operate_hour;
    public String last_barcode_info;
    public String last_scanning_time;
    public String listener_dialogs;
    public boolean keyguard_restricted_mode;
    public boolean connect_status;
}
