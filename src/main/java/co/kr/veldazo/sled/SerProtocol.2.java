package co.kr.veldazo.sled;

/**
 * Serial protocol that turns each incoming response frame into a status string for the command
 * recorded in the current state.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();

    /**
     * Created with this instance at construction, so the handler exists before any response is
     * dispatched.
     */
    protected final SerialHandler handler = new SerialHandler(this);

    int ackCount;
    int errorCode;
    int retryCount = 0;

    /**
     * Parses the response for the command of the current state, stores the result
     * and resets the state.
     */
    protected int dispatchResponse(byte[] data) {
        // The state is read once at the start and every branch is chosen by this value. The other
        // state-specific parsing and checks in this method depend on it.
        final int state = getState();
        // Status is reset to "-1" first. Any frame rejected below leaves "-1" in place rather than
        // the previous command's result.
        this.setStatus("-1");

        Logger.log(3, false, TAG, "analyzeSDE710::state = " + state);
        // Every branch checks byte 6 of the frame against the pending state before it stores a
        // result. When that check fails, the method returns before updateState, so the state stays
        // pending and a later frame can still complete it.
        if(state == 66112) {
            // No isResponseSuccess check is made here, so parseResult runs on both success and
            // failure frames. The same holds for the next two states.
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66128) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66144) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66640) {
            // The message is posted before the frame is validated, so it is sent even when the
            // frame is rejected and the state stays pending.
            this.postMessage(4, 90, 0, (Object) null);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 67392) {
            // The frame is dumped before validation, so rejected frames are logged as well.
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Status is whatever parseRegionInfoPayload returns, with no success check.
            this.setStatus(this.parseRegionInfoPayload(data));
        } else if(state == 67376) {
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            // Status is "0" whenever the command byte matches. The payload is not read.
            this.setStatus("0");
        } else if(state == 67424) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // If the parsed payload is null, no status is set and "-1" from the top of the method
            // remains.
            String regionVersionDec = this.parseRegionInfoPayload(data);
            if(regionVersionDec != null) {
                // The names run the other way round from their contents. regionVersionDec holds
                // text that is read in radix 16, and regionVersionHex holds its radix-10 form,
                // which becomes the status.
                String regionVersionHex = Integer.toString(ByteUtil.parseInt(regionVersionDec, 16), 10);

                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = "
                                + regionVersionDec + " ,val = " + regionVersionHex);

                this.setStatus(regionVersionHex);
            }
        } else if(state == 67408) {
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Here the payload is parsed only for the log line. The status is always "0".
            String printer = this.parseRegionInfoPayload(data);
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + printer);
            this.setStatus("0");
        } else if(state == 65552) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // The sled type is updated from byte 6 only when the frame has more than 7 bytes.
            // Shorter valid frames still report "0" and leave the sled type unchanged.
            if(data != null && data.length > 7) {
                this.updateSledType(data[6]);
            }

            this.setStatus("0");
        } else if(state == 65568) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus("0");
        } else if(state == 65584) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Payload is parsed with no success check. The same is true for 66448 and 66944 below.
            this.setStatus(this.parsePayload(data));
        } else if(state == 66448) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66064) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // With sled type 1, the status comes from the stored in-charge info and the frame
            // payload is ignored. With other types, it comes from the payload.
            if(this.getSledType() == 1) {
                this.setStatus(this.getSledInChargeInfo());
            } else {
                this.setStatus(this.parsePayload(data));
            }
        } else if(state == 66944) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parsePayload(data));
        } else if(state == 66080) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // From here on, most states share one pattern. On success the status holds the parsed
            // payload, or "0" for commands that return no data. On failure it holds "-5".
            if(this.isResponseSuccess(data)) {
                // parseVersionPayload is used for this state and for 65616, 66400, 66560 and
                // 67328.
                this.setStatus(this.parseVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65616) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66832) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                // parsePresetPayload is used for this state and for 66864, 66896 and 66928.
                this.setStatus(this.parsePresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66864) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66896) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66928) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66400) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66560) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66704) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66672) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67088) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67104) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67120) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67136) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67152) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67168) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67184) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67200) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67216) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67328) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65632) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65648) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65664) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65680) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66384) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66048) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65792) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                // Success carries no data for this state, so the status is just "0". The same
                // applies to the other states below that set "0".
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65808) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66688) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66656) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65824) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65888) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66576) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66592) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67344) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67360) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67376) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66816) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66848) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66880) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66912) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66336) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65904) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65920) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66368) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65936) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65872) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66352) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65840) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65856) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                // This is the only state whose successful payload goes through parseStatusPayload.
                this.setStatus(this.parseStatusPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66160) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                // States 66160 to 66320 use parseResult, but only after the success check, unlike
                // 66112, 66128, 66144 and 66448 above.
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66176) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66192) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66304) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66320) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isResponseSuccess(data)) {
                this.setStatus(this.parsePayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        }

        // This is reached only after a status has been stored, so the state is cleared with the
        // result already in place. Early returns never get here.
        this.updateState(0, this.getState());
        // The return value is always 0, whether the frame was accepted or rejected. Callers learn
        // the outcome only through the status.
        return 0;
    }
}
