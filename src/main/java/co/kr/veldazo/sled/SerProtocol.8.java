package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    private SledSession accessCmdResponseThread;
    private Buffer accessCmdTimeoutThread;
    private boolean carrierInfoEnabled;
    int ackCount;
    int cmdParam1;
    int errorCode;
    String lastMessage;
    private String accumulatedTagData;
    private String frequency = null;
    protected final SerialHandler handler = new SerialHandler(this);
    int retryCount = 0;
    int maxRetries = 2;
    int errorCount = 0;
    private ResponseQueue responseQueue;

    /**
     * Interprets one response packet according to the current state, whose values are single bits.
     * The register and status states end their own state and return 0; all other states go through
     * processCmdPackets and return its packet type.
     */
    protected int analyzeResponse(byte[] bytes) {
        int state = getState();
        // Status starts at "-1", so a short packet, an unknown address or an unmatched status code
        // reports failure.
        setStatus("-1");
        Logger.log(3, false, TAG, "analyze state = " + state);
        int packetType = 0;
        if (state == 512) {
            // register read response
            if (bytes.length >= 8) {
                // Register address is the 16-bit value at offset 3 and the register value the
                // 32-bit value at offset 7.
                RegisterResult.setResult(ByteUtil.readUInt16(bytes, 3), ByteUtil.readInt32(bytes, 7), 0);
                if (RegisterResult.getAddress() == 1798) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    // A read of -1 leaves the cached value unchanged, and the cached value is
                    // still reported.
                    if (value != -1) {
                        SledConfig.setReg0706Value(value);
                    }
                    // Reported in whole units by integer division by 10. Example: 305 reports
                    // "30".
                    setStatus(Integer.toString(SledConfig.getReg0706Value() / 10));
                } else if (RegisterResult.getAddress() == 2312) {
                    ByteUtil.dumpBytes(bytes, bytes.length);
                    // Signed little-endian 16-bit value in tenths at offsets 4-5. Example: 0x38,
                    // 0xFF give 0xFF38 = -200, reported as -20.0.
                    double threshold = (double) ((short) ((bytes[5] & 255) << 8 | (bytes[4] & 255)));
                    double thresholdValue = threshold / 10.0d;
                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + thresholdValue);
                    setStatus(Double.toString(thresholdValue));
                } else if (RegisterResult.getAddress() == 3097) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // The value goes through its hex text and back through hexToInt, and the
                        // parsed result, not the raw int, is cached.
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynRfMode(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + SledConfig.getDynRfMode());
                    setStatus(Integer.toString(SledConfig.getDynRfMode()));
                } else if (RegisterResult.getAddress() == 3098) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynStartQ(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + SledConfig.getDynStartQ());
                    setStatus(Integer.toString(SledConfig.getDynStartQ()));
                } else if (RegisterResult.getAddress() == 3099) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynModeSequence(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + SledConfig.getDynModeSequence());
                    setStatus(Integer.toString(SledConfig.getDynModeSequence()));
                } else if (RegisterResult.getAddress() == 3100) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynMinMaxQPerMode(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + SledConfig.getDynMinMaxQPerMode());
                    setStatus(Integer.toString(SledConfig.getDynMinMaxQPerMode()));
                } else if (RegisterResult.getAddress() == 513) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setCarrier(value);
                    }
                    Logger.log(3, false, TAG, "carier v = " + value);
                    setStatus(Integer.toString(SledConfig.getCarrier()));
                } else if (RegisterResult.getAddress() == 3075) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // The low 16 bits are multiplied by 6 and divided by the high 16 bits, and
                        // the decimal point is removed from the text. Example: 0x00030005 gives 5
                        // * 6 / 3 = 10.0, stored as "100". A high part of 0 gives "Infinity" or
                        // "NaN" instead of throwing.
                        double low = (double) (65535 & value);
                        double high = (double) (value >> 16);
                        SledConfig.setReg0C03Value(Double.toString((low * 6.0d) / high).replaceAll("\\.", ""));
                    }
                    setStatus(SledConfig.getReg0C03Value());
                } else if (RegisterResult.getAddress() == 3074) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0C02Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0C02Value()));
                } else if (RegisterResult.getAddress() == 2321) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0911 = " + value);
                } else if (RegisterResult.getAddress() == 2322) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0912 = " + value);
                } else if (RegisterResult.getAddress() == 2323) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0913 = " + value);
                } else if (RegisterResult.getAddress() == 2324) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0914 = " + value);
                } else if (RegisterResult.getAddress() == 2309) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0905Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0905Value()));
                } else if (RegisterResult.getAddress() == 2307) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // Three 4-bit fields. Example: 0x321 gives low 1, mid 2 and high 3.
                        SledConfig.setReg0903Low(value & 15);
                        SledConfig.setReg0903Mid((value >> 4) & 15);
                        SledConfig.setReg0903High((value >> 8) & 15);
                    }
                    // The reported value depends on the command that asked for the read; any other
                    // command leaves the status at "-1".
                    if (RegisterResult.getCommand() == 33) {
                        setStatus(Integer.toString(SledConfig.getCmd33Value()));
                    } else if (RegisterResult.getCommand() == 26) {
                        setStatus(Integer.toString(SledConfig.getCmd26Value()));
                    } else if (RegisterResult.getCommand() == 28) {
                        setStatus(Integer.toString(SledConfig.getCmd28Value()));
                    }
                } else if (RegisterResult.getAddress() == 1797) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0705Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0705Value()));
                } else if (RegisterResult.getAddress() == 0) {
                    // Version text joins bytes 7, 6, 5 and 4 in that order. The two middle bytes
                    // get a leading zero when their text is one character, so 2 becomes "02".
                    String version = Integer.toString(ByteUtil.parseInt(Byte.toString(bytes[7]), 10));
                    String secondPart = Byte.toString(bytes[6]);
                    if (secondPart.length() < 2) {
                        version = version + "0" + secondPart;
                    } else {
                        version = version + Integer.toString(ByteUtil.toInt(secondPart), 10);
                    }
                    String thirdPart = Byte.toString(bytes[5]);
                    if (thirdPart.length() < 2) {
                        version = version + "0" + thirdPart;
                    } else {
                        version = version + Integer.toString(ByteUtil.toInt(thirdPart), 10);
                    }
                    setStatus(version + Integer.toString(ByteUtil.parseInt(Byte.toString(bytes[4]), 10)));
                } else if (RegisterResult.getAddress() == 2919) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 2920) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 2927) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 64959) {
                    RegisterResult.setValue(ByteUtil.readUInt16(bytes, 7));
                    if (RegisterResult.getValue() == 64959) {
                        setStatus(Integer.toString(0));
                    } else if (RegisterResult.getValue() == 64958) {
                        setStatus(Integer.toString(-1));
                    }
                } else if (RegisterResult.getAddress() == 2049) {
                    // Masking with -1 keeps every bit, so a negative value is reported with its
                    // minus sign.
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2050) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2051) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2052) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2053 || RegisterResult.getAddress() == 2054 || RegisterResult.getAddress() == 2055 || RegisterResult.getAddress() == 2056 || RegisterResult.getAddress() == 2057 || RegisterResult.getAddress() == 2058 || RegisterResult.getAddress() == 2059 || RegisterResult.getAddress() == 2060) {
                    StringBuilder inv_hop_time_table = new StringBuilder();
                    for (int i = 4; i < bytes.length; i++) {
                        inv_hop_time_table.append(String.format("%02X", Integer.valueOf(bytes[i] & 255)));
                    }
                    setStatus(inv_hop_time_table.toString());
                } else {
                    RegisterResult.getAddress();
                }
            }
            // This runs whether or not the packet was long enough to parse.
            updateState(0, 512);
        } else if (state == 2048) {
            if (bytes.length >= 48) {
                // This layout needs at least 48 bytes: address at offset 27, value at 31 and the
                // third field at 47.
                RegisterResult.setResult(ByteUtil.readInt32(bytes, 27), ByteUtil.readInt32(bytes, 31), ByteUtil.readInt32(bytes, 47));
                if (RegisterResult.getAddress() == 172) {
                    SledConfig.setReg00ACValue(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg00ACValue()));
                } else if (RegisterResult.getAddress() == 140) {
                    // Only the bits above the low byte are kept. Example: 0x1E00 stores 30.
                    SledConfig.setReg008CValue(RegisterResult.getValue() >> 8);
                    setStatus(Integer.toString(SledConfig.getReg008CValue()));
                } else if (RegisterResult.getAddress() == 164) {
                    SledConfig.setReg00A4Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg00A4Value()));
                } else if (RegisterResult.getAddress() == 166) {
                    SledConfig.setReg00A6Value(RegisterResult.getValue());
                    // Reported divided by 10 with integer division, as for the other tenths
                    // values.
                    setStatus(Integer.toString(SledConfig.getReg00A6Value() / 10));
                } else if (RegisterResult.getAddress() == 963) {
                    SledConfig.setReg03C3Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg03C3Value()));
                } else if (RegisterResult.getAddress() == 55) {
                    SledConfig.setReg0037Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg0037Value()));
                }
            }
            updateState(0, 2048);
        } else if (state == 4096) {
            if (bytes.length >= 32) {
                RegisterResult.setStatus(ByteUtil.readInt32(bytes, 31));
                setStatus(Integer.toString(0));
            }
            updateState(0, 4096);
        } else if (state == 8192) {
            if (bytes.length >= 64) {
                // Status byte at offset 60; only 14 counts as success.
                RegisterResult.setStatus(bytes[60]);
                if (RegisterResult.getStatus() == 14) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 8192);
        } else if (state == 16384) {
            if (bytes.length >= 16) {
                RegisterResult.setStatus(bytes[12]);
                if (RegisterResult.getStatus() == 0) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 16384);
        } else if (state == 32768) {
            if (bytes.length >= 16) {
                RegisterResult.setStatus(bytes[12]);
                // Status byte 10 or 9 counts as success; any other value leaves "-1".
                if (RegisterResult.getStatus() == 10 || RegisterResult.getStatus() == 9) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 32768);
        } else {
            packetType = processCmdPackets(bytes);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + packetType + ", state = " + state);
            if (packetType == 1) {
                // Packet type 1 is COMMAND_END. A running inventory (bit 2) or held-tag inventory
                // (bit 1) is restarted after the configured delay instead of reporting a result.
                if ((state & 2) > 0) {
                    this.handler.sendEmptyMessageDelayed(5, SledConfig.getInventoryRestartDelay());
                } else if ((state & 1) > 0) {
                    this.handler.sendEmptyMessageDelayed(32, SledConfig.getInventoryRestartDelay());
                } else {
                    int rf_cmd_type = toRfAccessCmd(RegisterResult.getCommand());
                    if (rf_cmd_type == 7 || rf_cmd_type == 8 || rf_cmd_type == 9 || rf_cmd_type == 10 || rf_cmd_type == 11 || rf_cmd_type == 12 || rf_cmd_type == 13 || rf_cmd_type == 14 || rf_cmd_type == 15 || rf_cmd_type == 16 || rf_cmd_type == 51 || rf_cmd_type == 52) {
                        if (AccessResult.needsRetry()) {
                            // After the retry limit the state is ended and the command reports
                            // -32.
                            if (AccessResult.isRetryLimitReached(SledConfig.getAccessRetryLimit(), true)) {
                                updateState(0, getState());
                                postMessage(0, rf_cmd_type, -32, (Object) null);
                            } else if (state == 4) {
                                this.handler.sendEmptyMessageDelayed(6, SledConfig.getAccessRetryDelay());
                            } else if (state == 8) {
                                this.handler.sendEmptyMessageDelayed(22, SledConfig.getAccessRetryDelay());
                            } else if (state == 16) {
                                this.handler.sendEmptyMessageDelayed(23, SledConfig.getAccessRetryDelay());
                            } else if (state == 32) {
                                this.handler.sendEmptyMessageDelayed(24, SledConfig.getAccessRetryDelay());
                            } else if (state == 64) {
                                this.handler.sendEmptyMessageDelayed(25, SledConfig.getAccessRetryDelay());
                            } else if (state == 256) {
                                this.handler.sendEmptyMessageDelayed(26, SledConfig.getAccessRetryDelay());
                            } else if (state == 128) {
                                this.handler.sendEmptyMessageDelayed(27, SledConfig.getAccessRetryDelay());
                            } else {
                                updateState(0, getState());
                            }
                        } else {
                            updateState(0, getState());
                            if (AccessResult.getSuccessCount() > 0) {
                                // Only states 4, 4194304 and 8388608 return the data read; the
                                // others report success with no data.
                                if (state == 4 || state == 4194304 || state == 8388608) {
                                    postMessage(0, rf_cmd_type, 0, (Object) AccessResult.getData());
                                } else {
                                    postMessage(0, rf_cmd_type, 0, (Object) null);
                                }
                            } else if (AccessResult.getErrorCount() > 0) {
                                // An error code of 0 is reported as -1, so a failure never reports
                                // 0.
                                postMessage(0, rf_cmd_type, AccessResult.getErrorCode() != 0 ? AccessResult.getErrorCode() : -1, (Object) null);
                            } else {
                                // With neither successes nor errors, the tag error is reported, or
                                // -32 when it is 0.
                                postMessage(0, rf_cmd_type, AccessResult.getTagError() == 0 ? -32 : AccessResult.getTagError(), (Object) null);
                            }
                        }
                    } else {
                        updateState(0, getState());
                    }
                }
            } else if (packetType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // An inventory start from the module starts a local inventory only when bit 2 is
                // not already set.
                if ((state & 2) == 0) {
                    startInventory();
                }
            } else if (packetType == 4081) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopInventory();
            } else if (packetType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                cancelTimer();
                setStatus("0");
                updateState(0, 2);
            } else if (packetType == -3 && getState() != 2) {
                updateState(0, getState());
            }
        }
        return packetType;
    }

    /**
     * Header fields: flags at byte 1, type as a 16-bit value at offset 3, and length in 4-byte
     * words at offset 5. Returns the packet type, -1 for an inventory packet with flag bit 0 set,
     * or -3 for an unknown type.
     */
    private int processCmdPackets(byte[] buffer) {
        Logger.log(3, false, TAG, "processCmdPackets");
        byte flag = buffer[1];
        int pkt_type = ByteUtil.readUInt16(buffer, 3);
        int pkt_len = ByteUtil.readUInt16(buffer, 5);
        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + ((int) flag) + " ,type = " + pkt_type + " ,len = " + pkt_len);
        if (pkt_type != 14) {
            if (pkt_type != 2305) {
                if (pkt_type != 64703) {
                    if (pkt_type != 4080) {
                        if (pkt_type != 4081) {
                            switch (pkt_type) {
                                case 0:
                                    Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                                    // A response thread still running from an earlier command is
                                    // stopped before a new timeout is armed.
                                    if (this.accessCmdResponseThread != null) {
                                        stopAccessCmdResponseThread();
                                    }
                                    int cmdType = toRfAccessCmd(RegisterResult.getCommand());
                                    if (cmdType != 5) {
                                        switch (cmdType) {
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                                // Access commands 8 through 16 arm the timeout
                                                // thread with 0.
                                                startAccessCmdTimeoutResponseThread(0L);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (!accessTimeoutDisabled) {
                                        // Command type 5 waits the value of register 0x0705 plus
                                        // 1000, unless accessTimeoutDisabled is set.
                                        startAccessCmdTimeoutResponseThread((long) (SledConfig.getReg0705Value() + 1000));
                                    }
                                    setStatus("0");
                                    break;
                                case 1:
                                    Logger.log(3, false, "PCP", "COMMAND_END");
                                    cancelTimer();
                                    stopAccessCmdTimeoutResponseThread();
                                    setStatus("0");
                                    break;
                                case 2:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                                    break;
                                case 3:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                                    break;
                                case 4:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                                    break;
                                case 5:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
                                    cancelTimer();
                                    // pkt_len counts 4-byte words, and three of them precede the
                                    // tag data. Example: pkt_len 7 gives (7 - 3) * 4 = 16 bytes.
                                    int real_tag_data_len = (pkt_len - 3) * 4;
                                    if (real_tag_data_len > 0) {
                                        if ((flag & 1) != 0) {
                                            return -1;
                                        }
                                        // The mask 0xc001fc covers the bits 4 through 256 plus
                                        // 4194304 and 8388608, the same states the access retry
                                        // and result code checks. Inventory tags are decoded only
                                        // when none of them is set; otherwise the raw packet type
                                        // 5 is returned untouched.
                                        if ((getState() & 0xc001fc) == 0) {
                                            AccessResult.onTagRead();
                                            // In inventory mode 0 only the first tag of the
                                            // command is reported and state 2 is cleared with it;
                                            // later tags fall out through the count check without
                                            // being reported or restarting the timer.
                                            if (SledConfig.getInventoryMode() == 0) {
                                                if (AccessResult.getTagCount() != 1) {
                                                    break;
                                                } else {
                                                    updateState(0, 2);
                                                }
                                            }
                                            // EPC length is the tag data minus the padding count
                                            // in flag bits 6-7 and minus the last two bytes,
                                            // capped to what follows offset 20 and never below
                                            // zero. Example: 16 bytes of tag data with padding 0
                                            // give 14 bytes of EPC.
                                            int realLen = Math.max(0, Math.min((real_tag_data_len - ((flag >> 6) & 3)) - 2, buffer.length - 20));
                                            byte[] real_tag_data = new byte[realLen];
                                            try {
                                                // The copy stays in range because realLen is already
                                                // capped to the bytes after offset 20.
                                                System.arraycopy(buffer, 20, real_tag_data, 0, realLen);
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                            StringBuilder tag = new StringBuilder(toEpcHex(real_tag_data, tagDataOption));
                                            if (buffer.length > 17) {
                                                short phase = (short) (buffer[18] & 255);
                                                if (!locateReportTag && !locateMode) {
                                                    if (SledConfig.getRssiOption() > 0) {
                                                        // RSSI is a signed little-endian 16-bit value in
                                                        // tenths at offsets 16-17. Example: bytes 0x18, 0xFC
                                                        // give 0xFC18 = -1000, reported as -100.0.
                                                        short rssi = (short) ((buffer[17] & 255) << 8 | (buffer[16] & 255));
                                                        double rssiValue = (double) rssi;
                                                        // Report layout is
                                                        // "<epc>;rssi:<value>:pha:<phase>:freq:<frequency>;epcdc:<decoded>".
                                                        // Each part after the EPC is appended only when its
                                                        // option is on, and phase and frequency only when
                                                        // the RSSI option is on.
                                                        tag.append(";rssi:");
                                                        tag.append(rssiValue / 10.0d);
                                                        if (phaseEnabled) {
                                                            tag.append(":pha:");
                                                            tag.append(phase);
                                                        }
                                                        if (frequencyEnabled && this.frequency != null) {
                                                            tag.append(":freq:");
                                                            tag.append(this.frequency);
                                                        }
                                                    }
                                                    if (epcDecodeEnabled) {
                                                        // The decoder receives the whole report built so
                                                        // far, including any RSSI, phase and frequency
                                                        // suffix.
                                                        EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
                                                        if (!(epcData == null || TextUtils.isEmpty(epcData.getDecodeData()))) {
                                                            tag.append(";epcdc:");
                                                            tag.append(epcData.getDecodeData());
                                                        }
                                                    }
                                                    // With state bit 1 set the tag is held rather than
                                                    // posted, so the access packet that follows can
                                                    // report it joined to its data as
                                                    // "<tag>^custom=<data>".
                                                    if ((getState() & 1) > 0) {
                                                        this.accumulatedTagData = tag.toString();
                                                        break;
                                                    } else if (getState() != 0) {
                                                        postMessage(0, 5, 0, (Object) tag.toString());
                                                    }
                                                } else {
                                                    short rssi = (short) ((buffer[17] & 255) << 8 | (buffer[16] & 255));
                                                    double rssiValue = (double) rssi;
                                                    double rssiDb = rssiValue / 10.0d;
                                                    // In locate mode with locateReportTag set, the tag
                                                    // is posted with its locate value. In plain locate
                                                    // mode only the locate value is posted, through
                                                    // postMessageNow rather than postMessage.
                                                    if (locateReportTag) {
                                                        tag.append(";loc:");
                                                        tag.append(ByteUtil.rssiToLocateValue(rssiDb));
                                                        if (phaseEnabled) {
                                                            tag.append(":pha:");
                                                            tag.append(phase);
                                                        }
                                                        if (frequencyEnabled && this.frequency != null) {
                                                            tag.append(":freq:");
                                                            tag.append(this.frequency);
                                                        }
                                                        postMessage(0, 5, 0, (Object) tag.toString());
                                                    } else {
                                                        postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.rssiToLocateValue(rssiDb)));
                                                    }
                                                }
                                            }
                                            // The timer is cancelled when each inventory packet
                                            // arrives and started again after every reported tag.
                                            startTimer();
                                            break;
                                        } else {
                                            return pkt_type;
                                        }
                                    }
                                    break;
                                case 6:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
                                    // Flag bits 6-7 hold the padding count subtracted from the
                                    // data length, and bits 0-1 are the status bits tested below.
                                    int access_bank = (flag >> 6) & 3;
                                    int access_status = flag & 3;
                                    int access_cmd_code = buffer[12] & 255;
                                    AccessResult.setMacError(buffer[13] & 255);
                                    AccessResult.setTagError(ByteUtil.readUInt16(buffer, 15));
                                    // Flag bit 1 marks an error. It is recorded only if no earlier
                                    // access in this command succeeded, so a later failure cannot
                                    // hide an earlier success.
                                    if ((flag & 2) > 0) {
                                        if (AccessResult.getSuccessCount() == 0) {
                                            AccessResult.setErrorFlag(1);
                                        }
                                        break;
                                    }
                                    if ((flag & 1) > 0) {
                                        if (AccessResult.getSuccessCount() == 0) {
                                            int lastErrorValue = AccessResult.getTagError();
                                            // Tag error 65535 becomes 10, and 2, 3 and 4 become
                                            // 12, 13 and 14; other values pass through. This is
                                            // done only while no access in the command has
                                            // succeeded.
                                            if (lastErrorValue == 65535) {
                                                lastErrorValue = 10;
                                            } else if (lastErrorValue == 2 || lastErrorValue == 3 || lastErrorValue == 4) {
                                                lastErrorValue += 10;
                                            }
                                            AccessResult.setTagError(lastErrorValue);
                                        }
                                        break;
                                    }
                                    AccessResult.onAccessSuccess();
                                    // Only access command codes 194, 48 and 49 carry data to
                                    // return; every other successful access only counts as a
                                    // success.
                                    if (194 != access_cmd_code && 48 != access_cmd_code && 49 != access_cmd_code) {
                                        break;
                                    }
                                    // Data length is pkt_len * 4 - 12. Example: pkt_len 6 gives 12
                                    // bytes, read from offset 20 and shortened by the padding
                                    // count in flag bits 6-7.
                                    int access_data_len = pkt_len * 4 + 8 - 24 + 4;
                                    // Access data is kept only from the first successful access of
                                    // a command, or from every access while state bit 1 is set.
                                    if (access_data_len > 0 && (AccessResult.getSuccessCount() == 1 || (getState() & 1) > 0)) {
                                        int accessLen = Math.max(0, Math.min(access_data_len - access_bank, buffer.length - 20));
                                        byte[] access_data = new byte[accessLen];
                                        if (accessLen > 0) {
                                            System.arraycopy(buffer, 20, access_data, 0, accessLen);
                                        }
                                        String ret_tag_data = toEpcHex(access_data, false);
                                        if (ret_tag_data != null) {
                                            if ((getState() & 1) > 0) {
                                                ret_tag_data = this.accumulatedTagData + "^custom=" + ret_tag_data;
                                                this.accumulatedTagData = null;
                                                postMessage(0, 18, 0, (Object) ret_tag_data);
                                            } else {
                                                getState();
                                            }
                                        }
                                        if (ret_tag_data != null) {
                                            AccessResult.setData(ret_tag_data);
                                        }
                                    }
                                    break;
                                case 7:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                                    break;
                                case 8:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                                    break;
                                case 9:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                                    break;
                                case 10:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                                    break;
                                case 11:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                                    break;
                                case 12:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                                    // carrier frequency, kept as a decimal string for the tag report
                                    int carrierFreq = (short) ((buffer[14] & 255) << 16 | (buffer[13] & 255) << 8 | (255 & buffer[12]));
                                    if (isSupportedModule()) {
                                        // The raw value is scaled by 250 only for modules that
                                        // isSupportedModule accepts.
                                        carrierFreq *= 250;
                                    }
                                    // Digit count picks the divisor that leaves three digits
                                    // before the point: 4 digits use 10, 5 use 100 and 6 use 1000.
                                    // Example: 9150 gives "915.0".
                                    int digit = (int) (Math.log10((double) carrierFreq) + 1.0d);
                                    int digit_by_len = 10;
                                    if (digit != 4) {
                                        if (digit == 5) {
                                            digit_by_len = 100;
                                        } else if (digit == 6) {
                                            digit_by_len = 1000;
                                        }
                                    }
                                    // Fewer than four digits, including zero and negative values
                                    // where log10 gives -Infinity or NaN, leave the previous
                                    // frequency in place.
                                    if (digit >= 4) {
                                        // The stored frequency is appended to later tag reports
                                        // while frequencyEnabled is set.
                                        this.frequency = new StringBuilder(String.format("%d.%d", Integer.valueOf(carrierFreq / digit_by_len), Integer.valueOf(carrierFreq % digit_by_len))).toString();
                                        break;
                                    }
                                    break;
                                default:
                                    Logger.log(3, false, "PCP", "default error pkt_type = " + pkt_type);
                                    return -3;
                            }
                        } else {
                            Logger.log(3, false, "PCP", "STOP_OPERATION");
                        }
                    } else {
                        Logger.log(3, false, "PCP", "INVENTORY_START");
                    }
                } else {
                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                }
            } else {
                Logger.log(3, false, "PCP", "HST_INV_CFG");
            }
        } else {
            // COMMAND_ACTIVE only cancels the timer; the packet type is returned unchanged.
            Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
            cancelTimer();
        }
        return pkt_type;
    }

}
