package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();

	protected final SerialHandler handler = new SerialHandler(this);

	String msg;
	int paramTag;
	int paramValue;
	int paramCount;

	int retryCount = 0;
	int maxRetries = 2;

	//set frequency----------------------------
	private String frequency = null;
	private boolean busy = false;

	private ArrayList<String> channelList;

	protected int analyzeRFE710(byte[] src)
	{
		Logger.log(3, false, TAG, "analyzeRFE710");
		int dataLen = src.length;

		int aid = src[0] & 0xff;
		int mid = src[1] & 0xff;

		Logger.log(3, false, TAG, " analyzeRFE710::msgType = " + aid + " ,code = " + mid);
		switch (aid) {
			case 0x01:
				// response::0x01|code|resResult|data
				switch (mid) {
					case 0: // CODE_E710_GET_VERSION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							StringBuilder version = new StringBuilder(tempLen);
							for (int i = 0; i < tempLen; i++) {
								if ((char) (temp[i] & 0xff) != '.' && (char) (temp[i] & 0xff) != 0x00 && (char) (temp[i] & 0xff) != '\n') {
									version.append(Character.toString((char) (temp[i] & 0xff)));
								}
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS" + "::RFID fw version = " + version.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
							setStatus(version.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 1: // CODE_E710_START_INVENTORY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
						}
						break;
					case 2: // CODE_E710_STOP_INVENTORY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
						}
						break;
					case 46: // E710_GET_FAST_ID
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
						}
						updateState(0, getState());
						break;
					case 47: // CODE_E710_SET_FAST_ID
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
						}
						break;
					case 68:
						// reports the returned value, or the result code on failure
						if ((src[2] & 0xff) == 0) {
							setStatus(Integer.toString(src[3] & 0xff));
						} else {
							setStatus(Integer.toString(src[2] & 0xff));
						}
						updateState(0, getState());
						break;
					case 69:
						// reports the result code
						setStatus(Integer.toString(src[2] & 0xff));
						updateState(0, getState());
						break;
					case 78: // CODE_E710_INVENTORY_CUSTOM
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
						}
						break;
					case 4: // CODE_E710_GET_RF_POWER
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfPower(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getRfPower() / 100));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL" + "::resResult = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 5: // CODE_E710_SET_RF_POWER
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL" + "::resResult = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 6: // CODE_E710_GET_RF_MODE
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfMode(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getRfMode()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 7: // CODE_E710_SET_RF_MODE
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL" + "::v = " + 0);
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
					}
					break;
					case 8: // CODE_E710_GET_TARGET
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setTarget(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getTarget()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 9: // CODE_E710_SET_TARGET
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 10: // CODE_E710_GET_SINGULATION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int resResult = src[2] & 0xff;
						int minQ = src[3] & 0xff;
						int startQ = src[4] & 0xff;
						int maxQ = src[5] & 0xff;
						if (resResult == 0) {
							config.setStartQ(startQ);
							Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS" + "::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
							setStatus(Integer.toString(config.getStartQ()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 11: // CODE_E710_SET_SINGULATION
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 12: // CODE_E710_GET_TOGGLE
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setToggle(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getToggle()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 13: // CODE_E710_SET_TOGGLE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 14: // CODE_E710_GET_DUTY
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setDuty(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY" + "::v = " + v);
							setStatus(Integer.toString(config.getDuty()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
						}
						updateState(0, getState());
					}
					break;
					case 15: // CODE_E710_SET_DUTY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 16: // CODE_E710_GET_DWELL
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setDwell(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getDwell()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 17: // CODE_E710_SET_DWELL
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 18: // CODE_E710_GET_ACCESSTIMEOUT
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setAccessTimeout(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getAccessTimeout()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 19: // CODE_E710_SET_ACCESSTIMEOUT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 20: // CODE_E710_GET_SESSION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setSession(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getSession()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 21: // CODE_E710_SET_SESSION
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 22: // CODE_E710_GET_SELECT_FLAG
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setSelectFlag(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getSelectFlag()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 23: // CODE_E710_SET_SELECT_FLAG
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 25: // CODE_E710_SET_SELECT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
						}
						break;
					case 26: // CODE_E710_CW_TEST_START
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 27: // CODE_E710_CW_TEST_STOP
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 28: // CODE_E710_GET_SEL_PARM
						// data::index=1byte|target=1byte|action=1byte|sel_bank=1byte|sel_offset=4byte
						// |mask_len=1byte|dont_care=1byte|mask
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0 && tempLen >= 10) {
							byte index = temp[0];
							byte target = temp[1];
							byte action = temp[2];
							byte bank = temp[3];

							int offset = ByteUtil.toInt(temp, 7);
							int startPos = (offset > 0 && bank == 1 ? offset - 16 : offset) / 4;

							byte len = temp[8];
							byte dontCare = temp[9];

							//mask
							int maskLen = tempLen - 10;
							byte[] mask = new byte[maskLen];
							System.arraycopy(temp, 10, mask, 0, maskLen);
							String maskHex = ByteUtil.toHexString(mask);

							//logging
							Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index + " ,"
									+ "target="
									+ target + " ,action="
									+ action + " ,bank="
									+ bank + " ,startPos="
									+ startPos + " ,cnt="
									+ len + " ,mask=" + (maskHex != null ? maskHex : "NO CRITERIA"));

							if (len != 0) {
								Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + (int) index);
								setListener(new Packet(bank, maskHex, startPos, len, action));
								setStatus("1");
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + (int) index);
								setStatus("0");
							}
						} else {
							setStatus((String) null);
							Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 29: // CODE_E710_SET_SEL_PARM
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
						}
						break;
					case 30: // CODE_E710_REBOOT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
							setStatus(Integer.toString(0));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
						}
						updateState(0, getState());
						break;
					case 32: // CODE_E710_FW_UPDATE_START
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 33: // CODE_E710_FW_UPDATE_RECEIVE_FILE
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 34: // CODE_E710_FW_UPDATE_END
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 35: // CODE_E710_GET_REGION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int v = ByteUtil.toInt(temp, tempLen - 1);
						if (v != -1) {
							config.setRegion(v);
						}
						Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + v);
						setStatus(Integer.toString(config.getRegion()));
						updateState(0, getState());
					}
					break;
					case 36: // CODE_E710_SET_REGION
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							if (!busy) {
								postMessage(0, 22, 0, (Object) null);
							}
							Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
						} else {
							if (!busy) {
								postMessage(0, 22, -1, (Object) null);
							}
							Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL" + "::v = " + 0);
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
						busy = false;
					}
					break;
					case 37: // CODE_E710_ACCESS_READ
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
						}
						break;
					case 38: // CODE_E710_ACCESS_WRITE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
						}
						break;
					case 39: // CODE_E710_ACCESS_LOCK
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
						}
						break;
					case 40: // CODE_E710_ACCESS_KILL
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
						}
						break;
					case 52: // CODE_E710_REMOVE_SELECT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
						}
						updateState(0, getState());
						break;
					case 53: // CODE_E710_GET_DEFAULT_CHANNELS
					{
						int state = getState();
						if ((src[2] & 0xff) == 0) {
							if (state == 512) {
								byte resResult = src[2];
								Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
								// data::count=1byte|channel=4byte * count
								int count = Math.min(src[3] & 0xff, (dataLen - 4) / 4);
								int chLen = count * 4;
								byte[] chData = new byte[chLen];
								System.arraycopy(src, 4, chData, 0, chLen);
								byte[] chBytes = new byte[4];
								int pos = 0;
								for (int ch = 0; ch < count; ch++) {
									for (int k = 0; k < 4; k++) {
										chBytes[k] = chData[pos];
										pos++;
									}
									String channel = Integer.toString(ByteUtil.toInt(chBytes, 3));
									Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channel);
									channelList.add(channel);
								}
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
							}
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 54: // CODE_E710_GET_ENABLE_CHANNELS
					{
						int state = getState();
						if ((src[2] & 0xff) == 0) {
							if (state == 512) {
								byte resResult = src[2];
								Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
								// data::count=1byte|channel=4byte * count
								int count = Math.min(src[3] & 0xff, (dataLen - 4) / 4);
								int chLen = count * 4;
								byte[] chData = new byte[chLen];
								System.arraycopy(src, 4, chData, 0, chLen);
								byte[] chBytes = new byte[4];
								int pos = 0;
								for (int ch = 0; ch < count; ch++) {
									for (int k = 0; k < 4; k++) {
										chBytes[k] = chData[pos];
										pos++;
									}
									int intCh = ByteUtil.toInt(chBytes, 3);
									Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + intCh);
									String channel = Integer.toString(intCh);
									Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channel);
									channelList.add(channel);
								}
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
							}
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 55: // CODE_E710_SET_ENABLE_CHANNELS
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							postMessage(0, 22, 0, (Object) null);
							Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
						} else {
							postMessage(0, 22, -1, (Object) null);
							Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 56: // CODE_E710_BLOCK_WRITE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
						}
						break;
					case 57: // CODE_E710_BLOCK_PERMAL_LOCK
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
						}
						updateState(0, getState());
						break;
					case 58: // CODE_E710_BLOCK_ERASE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
						}
						break;
					case 60: // CODE_E710_GET_RF_POWER_LIMIT
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfPowerLimit(v / 100);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS" + "::v = " + config.getRfPowerLimit());
							setStatus(Integer.toString(config.getRfPowerLimit()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 61: // CODE_E710_SET_RF_POWER_LIMIT
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
					}
					break;
					case 62: // CODE_E710_AUTHENTICATE_M775
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					default:
						Logger.log(3, false, "PCP", " CODE DEFAULT");
						updateState(0, getState());
						break;
				}
				break;
			case 0x02:
				////////////////////////////////////////
				// Event
				switch (mid) {
					case 3: // CODE_E710_INVEN_DATA
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						//Parsing EPC
						int epcLength = src[2] & 0xff;
						if (dataLen <= epcLength + 14) {
							Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength + 2];
						System.arraycopy(src, 3, epc, 0, epc.length);

						//Decode Data
						StringBuilder tag = new StringBuilder(toEpcHex(epc, epcHexFormat));

						//Parsing TagInfo -> rssi (signed, in tenths)
						int rssiVal = (src[epcLength + 5] & 0xff) | ((src[epcLength + 6] & 0xff) << 8);
						double rssi = (short) rssiVal / 10.0;

						//Set RSSI LIMITATION
						if (rssiLimitEnabled && rssiLimit > rssi) {
							Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
						} else {
							if (config.getRssiOption() > 0) {
								tag.append(";rssi:");
								tag.append(rssi);
							}
							//Parsing custom Data
							int customPos = epcLength + 14;
							int customLength = src[customPos] & 0xff;
							if (customLength > dataLen - customPos - 1) {
								Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID CUSTOM LENGTH = " + customLength);
								break;
							}
							if (customLength != 0) {
								byte[] tidData = new byte[customLength];
								System.arraycopy(src, customPos + 1, tidData, 0, customLength);

								tag.append("^custom=");
								tag.append(parseTidPayload(tidData, 0, customLength));
								Logger.log(3, false, "PCP", " TIDData::tidLength = " + customLength + " ,tag = " + tag.toString());
							}

							//Set EPC Decode
							if (epcDecodeEnabled) {
								String epcConvertResult = null;
								EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
								if (epcData != null) {
									epcConvertResult = epcData.getDecodeData();
								}
								if (!TextUtils.isEmpty(epcConvertResult)) {
									tag.append(";epcdc:");
									tag.append(epcConvertResult);
								}
							}

							if (locationCodeEnabled) {
								postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.toLocation(rssi)));
							} else if (locationEnabled) {
								//push event
								tag.append(";loc:");
								tag.append(ByteUtil.toLocation(rssi));
								postMessage(0, 5, 0, (Object) tag.toString());
							} else {
								//Set Phase and freq
								if (phaseEnabled) {
									byte pha = (byte) (src[epcLength + 9] & 0xff);
									tag.append(":pha:");
									tag.append(pha);
									Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
								}
								if (frequencyEnabled) {
									byte[] fByte = new byte[4];
									System.arraycopy(src, epcLength + 10, fByte, 0, fByte.length);
									int fNum = (fByte[0] & 0xff) + ((fByte[1] & 0xff) << 8) + ((fByte[2] & 0xff) << 16) + ((fByte[3] & 0xff) << 24);
									int len = (int) (Math.log10(fNum) + 1);
									int div = 0;
									if (len == 4) {
										div = 10;
									} else if (len == 5) {
										div = 100;
									} else if (len == 6) {
										div = 1000;
									} else {
										div = 10;
									}
									if (len >= 4) {
										tag.append(":freq:");
										int r1 = fNum / div;
										int r2 = fNum % div;
										frequency = new StringBuilder(String.format("%d.%d", r1, r2)).toString();
										tag.append(frequency);
									}
								}
								postMessage(0, 5, 0, (Object) tag.toString());
							}
							Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + epcLength + " ,TAG = " + tag.toString());
						}
					}
					break;
					case 41: // CODE_E710_ACCESS_REPORT
					{
						int state = getState();
						int cmd = toRfAccessCmd(ReaderState.getCommand());
						Logger.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + state + " ,cmdMsg = " + cmd);
						if (state == 4) {
							// read
							stopAccessCmdResponseThreadE710();
							int tempLen = dataLen - 3;
							byte[] temp = new byte[tempLen];
							System.arraycopy(src, 3, temp, 0, tempLen);

							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
								StringBuilder str = new StringBuilder();
								for (int i = 0; i < tempLen; i++) {
									str.append(String.format("%02X", temp[i] & 0xff));
								}
								postMessage(0, 7, 0, (Object) str.toString());
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
								postMessage(0, 7, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 8) {
							// write
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
								postMessage(0, cmd, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
								postMessage(0, cmd, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 16) {
							// lock
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
								postMessage(0, 15, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
								postMessage(0, 15, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 32) {
							// kill
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
								postMessage(0, 16, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
								postMessage(0, 16, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 64) {
							// block write
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
								postMessage(0, 12, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
								postMessage(0, 12, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 128) {
							// block erase
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
								postMessage(0, 14, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
								postMessage(0, 14, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 256) {
							// block permalock
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
								postMessage(0, 13, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
								postMessage(0, 13, resResult, (Object) null);
							}
							updateState(0, getState());
						}
					}
					break;
					case 63: // CODE_E710_AUTHENTICATE_M775_REPORT
					{
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + (src[2] & 0xff));
						// data::epc_len=1byte|epc|tid=8byte|challenge=6byte|response=8byte
						int epcLength = src[3] & 0xff;
						if (dataLen < epcLength + 26) {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength];
						System.arraycopy(src, 4, epc, 0, epcLength);
						StringBuilder report = new StringBuilder("epc:" + toEpcHex(epc, false));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + report);

						byte[] tid = new byte[8];
						int tidPos = epcLength + 4;
						System.arraycopy(src, tidPos, tid, 0, 8);
						report.append(";tid:");
						report.append(ByteUtil.toHexString(tid));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + report);

						byte[] challenge = new byte[6];
						int challengePos = tidPos + 8;
						System.arraycopy(src, challengePos, challenge, 0, 6);
						report.append(";challenge:");
						report.append(ByteUtil.toHexString(challenge));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + report);

						byte[] response = new byte[8];
						System.arraycopy(src, challengePos + 6, response, 0, 8);
						report.append(";response:");
						report.append(ByteUtil.toHexString(response));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + report);
						postMessage(0, 56, 0, (Object) report.toString());
					}
					break;
					case 78: // CODE_E710_INVENTORY_CUSTOM_READ
						// TID or USERMEM READ/INVENTORY - DATA
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						//Parsing EPC
						int epcLength = src[2] & 0xff;
						if (dataLen <= epcLength + 14) {
							Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength + 2];
						System.arraycopy(src, 3, epc, 0, epc.length);

						//Decode Data
						StringBuilder tag = new StringBuilder(toEpcHex(epc, epcHexFormat));

						//Parsing TagInfo -> rssi (signed, in tenths)
						int rssiVal = (src[epcLength + 5] & 0xff) | ((src[epcLength + 6] & 0xff) << 8);
						double rssi = (short) rssiVal / 10.0;

						//Set RSSI LIMITATION
						if (rssiLimitEnabled && rssiLimit > rssi) {
							Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
						} else {
							if (config.getRssiOption() > 0) {
								tag.append(";rssi:");
								tag.append(rssi);
							}

							//Parsing custom Data
							int customPos = epcLength + 14;
							int customLength = src[customPos] & 0xff;
							if (customLength > dataLen - customPos - 1) {
								Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID CUSTOM LENGTH = " + customLength);
								break;
							}
							if (customLength != 0) {
								byte[] tidData = new byte[customLength];
								System.arraycopy(src, customPos + 1, tidData, 0, customLength);

								tag.append("^custom=");
								tag.append(parseTidPayload(tidData, 0, customLength));
								Logger.log(3, false, "PCP", " tidData::tidLength = " + customLength + " ,tag = " + tag.toString());
							}

							//Set EPC Decode
							if (epcDecodeEnabled) {
								String epcConvertResult = null;
								EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
								if (epcData != null) {
									epcConvertResult = epcData.getDecodeData();
								}
								if (!TextUtils.isEmpty(epcConvertResult)) {
									tag.append(";epcdc:");
									tag.append(epcConvertResult);
								}
							}

							if (locationCodeEnabled) {
								postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.toLocation(rssi)));
							} else if (locationEnabled) {
								//push event
								tag.append(";loc:");
								tag.append(ByteUtil.toLocation(rssi));
								postMessage(0, 5, 0, (Object) tag.toString());
							} else {
								//Set Phase and freq
								if (phaseEnabled) {
									byte pha = (byte) (src[epcLength + 9] & 0xff);
									tag.append(":pha:");
									tag.append(pha);
									Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
								}
								if (frequencyEnabled) {
									byte[] fByte = new byte[4];
									System.arraycopy(src, epcLength + 10, fByte, 0, fByte.length);
									int fNum = (fByte[0] & 0xff) + ((fByte[1] & 0xff) << 8) + ((fByte[2] & 0xff) << 16) + ((fByte[3] & 0xff) << 24);
									int len = (int) (Math.log10(fNum) + 1);
									int div = 0;
									if (len == 4) {
										div = 10;
									} else if (len == 5) {
										div = 100;
									} else if (len == 6) {
										div = 1000;
									} else {
										div = 10;
									}
									if (len >= 4) {
										tag.append(":freq:");
										int r1 = fNum / div;
										int r2 = fNum % div;
										frequency = new StringBuilder(String.format("%d.%d", r1, r2)).toString();
										tag.append(frequency);
									}
								}
								postMessage(0, 18, 0, (Object) tag.toString());
							}
							Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + tag.toString());
						}
					}
					break;
					case 240: // CODE_E710_ALIVE_REPORT
						Logger.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
						break;
				}
				break;
		}
		return 0;
	}
}
