package co.kr.veldazo.sled;

import java.io.File;

/*
 * Serial protocol for the Indy RFID module: frequency hopping and link setup,
 * inventory and tag access commands, DYN profile updates and sled event
 * notifications.
 */
class SerProtocol extends BaseProtocol {
	private static final String TAG = SerProtocol.class.getSimpleName();

	private Thread readThread;

	private boolean carrierInfoEnabled;

	int ackCount, cmdParam1, errorCode;
	String lastMessage;

	protected final SerialHandler handler = new SerialHandler(this);

	int stateValue = 0;
	int modeValue = 2;
	int countValue = 0;

	private int setFrequencyHoppingTable(int table, boolean isRandom) {
		int regionData = 336003328;
		int i;

		Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

		int region;
		region = config.getRegion();
		if (region == -1) {
			region = 1;
			config.setRegion(region);
			region = config.getRegion();
		}

		switch (region) {
		case 0:
			config.setChannelCount(6);
			config.setStartFrequency(9173);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 11:
		case 15:
		case 31:
		case 1:
			config.setChannelCount(4);
			config.setStartFrequency(8657);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 37:
			config.setChannelCount(4);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 38:
			config.setChannelCount(3);
			config.setStartFrequency(9163);
			config.setChannelSpacing(12);
			config.setFrequencyScale(60);
			break;
		case 2:
		case 33:
		case 35:
			config.setChannelCount(50);
			config.setStartFrequency(3611);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 3:
			config.setChannelCount(12);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 4:
			config.setChannelCount(4);
			config.setStartFrequency(3701);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 5:
			config.setChannelCount(35);
			config.setStartFrequency(3611);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 6:
			config.setChannelCount(4);
			config.setStartFrequency(3693);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 7:
			config.setChannelCount(16);
			config.setStartFrequency(7365);
			config.setChannelSpacing(2);
			config.setFrequencyScale(48);
			break;
		case 8:
		case 19:
		case 22:
		case 25:
			config.setChannelCount(10);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 9:
			config.setChannelCount(4);
			config.setStartFrequency(8651);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 10:
			config.setChannelCount(6);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 12:
			config.setChannelCount(1);
			config.setStartFrequency(3665);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 13:
			config.setChannelCount(6);
			config.setStartFrequency(9168);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 14:
			config.setChannelCount(19);
			config.setStartFrequency(9168);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 16:
			config.setChannelCount(8);
			config.setStartFrequency(3677);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 17:
			config.setChannelCount(2);
			config.setStartFrequency(8677);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 29:
			config.setChannelCount(3);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 36:
			config.setChannelCount(3);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 18:
			config.setChannelCount(11);
			config.setStartFrequency(3689);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 20:
			config.setChannelCount(25);
			config.setStartFrequency(3661);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 21:
			config.setChannelCount(4);
			config.setStartFrequency(3673);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 23:
			config.setChannelCount(17);
			config.setStartFrequency(9156);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 24:
		case 27:
			config.setChannelCount(12);
			config.setStartFrequency(3689);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 26:
			config.setChannelCount(22);
			config.setStartFrequency(3665);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 28:
			config.setChannelCount(10);
			config.setStartFrequency(3675);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 30:
			config.setChannelCount(12);
			config.setStartFrequency(3661);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 32:
			config.setChannelCount(17);
			config.setStartFrequency(3653);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 34:
			config.setChannelCount(10);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		default:
			return -1;
		}

		config.prepareChannelTable();

		// random channel order without duplicates
		for (i = 0; i < config.getChannelCount(); i++) {
			int rn = (int) randomUniform((double) config.getChannelCount());
			boolean isDuplicate = false;
			for (int k = 0; k < i; k++) {
				if (config.getChannel(k) == rn)
					isDuplicate = true;
			}
			if (isDuplicate == false) {
				config.setChannel(i, rn);
			} else {
				i--;
			}
		}

		int adc;
		if (table == 0) {
			Logger.log(0, true, TAG, "FS_NONE error");
			return -1;
		} else if (table == 2) {
			adc = 50;
		} else {
			adc = config.getChannelCount();
		}

		int antennax;
		if (getRegionIndex(region) == 1) {
			antennax = regionData | (1 << 9);
		} else {
			antennax = regionData;
		}

		int index = 0;
		if (config.isHoppingEnabled() == true) {
			for (i = 0; i < adc; i++) {
				writeRegister(3073, i);

				int tempData;
				int tempCount;
				if (region == 5) {
					final int lowThreshold = 10;

					if (config.getChannel(i) < lowThreshold) {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i));
						tempData = (config.getStartFrequency() + tempData) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					} else {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i) - lowThreshold);
						tempData = (tempData + 3661) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}
				} else if (region == 13 || region == 14) {
					final int lowIndex = 3;

					if (config.getChannel(i) < lowIndex) {
						switch (config.getChannel(i)) {
							case 0:
								writeRegister(3075, config.getStartFrequency() | (config.getFrequencyScale() << 16));
								break;
							case 1:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23dc);
								break;
							case 2:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23e8);
								break;
						}
					} else {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i) - lowIndex);
						tempData = (tempData + 9150 + 54) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}

				} else {
					tempCount = config.getStartFrequency();
					tempData = (config.getChannelSpacing()) * (config.getChannel(i));
					tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

					writeRegister(3075, tempData);
				}
				writeRegister(3076, antennax);

				if (isRandom && i < config.getChannelCount()) {
					index = 1;
				} else {
					index = 0;
				}
				index = writeRegister(3074, index);
			}
		} else {
			for (i = 0; i < adc; i++) {
				writeRegister(3073, i);

				int tempData;
				int tempCount;

				if (region == 5) {
					if (i < 10) {
						tempCount = config.getStartFrequency();
						tempData = config.getChannelSpacing() * i;
						tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

						writeRegister(3075, tempData);
					} else {
						tempData = (config.getChannelSpacing()) * (i - 10);
						tempData = (tempData + 3661) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}
				} else if (region == 13 || region == 14) {
					if (i < 3) {
						switch (i) {
							case 0:
								writeRegister(3075, config.getStartFrequency() | (config.getFrequencyScale() << 16));
								break;
							case 1:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23dc);
								break;
							case 2:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23e8);
								break;
						}
					} else {
						tempData = config.getChannelSpacing() * (i - 3);
						tempData = (tempData + 9150 + 54) | (config.getFrequencyScale() << 16);

						writeRegister(3075, tempData);
					}
				} else {
					tempCount = config.getStartFrequency();
					tempData = config.getChannelSpacing() * i;
					tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

					writeRegister(3075, tempData);
				}
				writeRegister(3076, antennax);

				index = (i == config.getFixedChannel()) ? 1 : 0;
				index = writeRegister(3074, index);
			}
		}

		if (index > 0) {
			return 0;
		} else {
			Logger.log(0, true, TAG, "Region data write error = " + index);
			return -1;
		}
	}

	private int setLinkProfile() {
		Logger.log(3, false, TAG, "indy_set_link_profile");

		writeRegisterInt((short) 159, 17895696);
		int linkData = config.getLinkProfile() << 8;
		return writeRegisterInt((short) 140, linkData | 1);
	}
	
	private int setPowerLimitation() {
		Logger.log(3, false, TAG, "indy_set_power_limitation");
		return writeRegisterInt((short) 166, config.getPowerLimit());
	}

	private int setBaudRate() {
		Logger.log(3, false, TAG, "indy_set_baud_rate");
		return writeRegisterInt((short) 164, config.getBaudRate());
	}

	protected int pressTrigger() {
		Logger.log(3, false, TAG, "indyPress");
		if (!isSledAvailable()) return -1;

		postMessage(1, 41, 0, null);
		return 0;
	}

	protected int releaseTrigger() {
		Logger.log(3, false, TAG, "indyRelease");
		if (!isSledAvailable()) return -1;

		postMessage(1, 42, 0, null);
		return 0;
	}

	protected int pressNewTrigger() {
		Logger.log(3, false, TAG, "newTriggerPress");
		if (!isSledAvailable()) return -1;

		postMessage(4, 86, 0, null);
		return 0;
	}

	protected int releaseNewTrigger() {
		Logger.log(3, false, TAG, "newTriggerRelease");
		if (!isSledAvailable()) return -1;

		postMessage(4, 87, 0, null);
		return 0;
	}


	protected void notifyBatteryChanged(int value) {
		Logger.log(3, false, TAG, "batteryChanged value = " + value);
		postMessage(1, 43, value, null);
	}

	protected void notifyModeChanged(int value) {
		Logger.log(3, false, TAG, "modeChanged value = " + value);
		switch (value) {
		case 0:
		case 1:
			postMessage(1, 45, value, null);
			break;
		}
	}

	protected void notifyHotswapChanged(int value) {
		Logger.log(3, false, TAG, "hotswapChanged value = " + value);
		switch (value) {
		case 0:
		case 1:
			carrierInfoEnabled = (value == 0);
			postMessage(1, 69, value, null);
			break;
		}
	}

	protected void notifySledInventoryStateChanged(int reason) {
		int i = getState();
		if ((i != 2) && (i != 0)) {
			return;
		}
		updateState(0, getState());
		if (reason == 20) {
			reason = -37;
		}
		Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
		postMessage(1, 46, reason, null);
	}

	protected int startInventoryWithThreshold(boolean rssiFilter, boolean fastMode, int rssiThreshold) {
		Logger.log(3, false, TAG, "indyInventory 3");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[0]);
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		this.rssiFilter = rssiFilter;
		this.fastMode = fastMode;

		includeReportData = false;
		includeDetailData = false;
		includeExtraData = false;
		tagResponseDelay = false;

		if (rssiFilter) {
			writeRegister(1792, 65535);
		} else {
			writeRegister(1792, 0x00000001);
		}

		int k = ByteUtil.parseInt(ByteUtil.lowWord(ByteUtil.toHexString(~(-1 * rssiThreshold * 10) + 1)), 16);
		Logger.log(3, true, TAG, "threshold = " + k);

		int m = writeRegister(2311, 18);
		Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + m);

		m = writeRegister(2312, k);
		Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + m);

		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int startInventoryWithFlags2(boolean rssiFilter, boolean fastMode, boolean reportData, boolean detailData, boolean extraData, boolean responseDelay) {
		Logger.log(3, false, TAG, "indyInventory 2");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[0]);
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		this.rssiFilter = rssiFilter;
		this.fastMode = fastMode;

		includeReportData = reportData;
		includeDetailData = detailData;
		includeExtraData = extraData;
		tagResponseDelay = responseDelay;

		if (rssiFilter) {
			writeRegister(1792, 65535);

		} else {

			writeRegister(1792, 0x00000001);
		}

		if (responseDelay) {
			writeRegister(513, 0x00000212);
		} else {
			writeRegister(513, 0x00000210);
		}

		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int startInventory() {
		Logger.log(3, false, TAG, "indyInventory");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[]{});
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int stopInventory() {

		Logger.log(3, false, TAG, "indyStop::GetState() = " + getState());
		if (!isSledAvailable()) return -1;
		int k;

		k = writeRegister(2311, 0);
		Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + k);

		k = writeRegister(2312, 0);
		Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + k);

		if ((getState() == 2) || (getState() == 0)) {
			readerState.reset();
			readerState.setStatus(1);
			if (rssiFilter) {
				k = abortRadioOperation();
				if (k == 0) {
					sendCommand2(new byte[0]);
				} else {
					return -17;
				}
			} else {
				updateState(0, getState());
				sendCommand2(new byte[0]);
				ByteUtil.sleep(300L);
			}
		} else if (getState() == 1) {
			readerState.reset();
			readerState.setStatus(1);

			updateState(0, 13172735);
			ByteUtil.sleep(300L);
			((SerialReadThread) readThread).resetBuffer();
		} else {
			return -11;
		}

		return 0;
	}

	protected int startCustomRead(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyInventoryCustomRead");
		if (!isSledAvailable()) return -1;
		this.ackCount = memoryBank;
		this.cmdParam1 = baseAddr;
		this.errorCode = wordCnt;
		this.lastMessage = accPassword;

		includeReportData = false;
		includeDetailData = false;
		includeExtraData = false;
		tagResponseDelay = false;

		updateState(0, 13172735);
		updateState(1, 0);
		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(47);
		((SerialReadThread) readThread).resetBuffer();
		responseBuffer.clear();

		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);

		writeRegister(2566, selectData);

		writeRegister(61440, 1);

		return 0;
	}

	protected int startCustomReadFast(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyInventoryCustomRead");

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(47);
		responseBuffer.clear();

		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);

		writeRegister(2566, selectData);

		writeRegister(61440, 1);

		return 0;
	}

	protected int startRead(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyRead");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(4, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(13);

		int selectData = ByteUtil.hexToInt(accPassword);
		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);
		writeRegister(2566, selectData);

		writeRegister(61440, 16);

		return 0;
	}

	protected int startWrite(int memoryBank, int baseAddr, String data, String accPassword,
			int status) {

		Logger.log(3, false, TAG, "indyWrite");
		if (!isSledAvailable()) return -1;

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(status);

		int dataLen = data.length();

		if ((dataLen % 4) != 0) {
			return -1;
		}

		int wordCnt = (dataLen / 4);

		char[] writeChars = data.toCharArray();
		int[] writeData = new int[100];
		ByteUtil.hexCharsToInts(writeData, writeChars);

		int selectData = ByteUtil.hexToInt(accPassword);

		updateState(0, getState());
		updateState(8, 0);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2566, selectData);
		writeRegister(2564, wordCnt);

		int partialWriteCount = 0;
		if (wordCnt >= 17) { // partial write
			partialWriteCount = wordCnt - 0x10;
		}

		int index = 0;
		writeRegister(2568, 0);
		for (index = 0; index < 16; index++) {
			int Add = 0x0;
			int regWriteValue = 0x0;
			int localOffset = index;
			Add = 2569 + index;
			regWriteValue = writeData[index] | (localOffset << 16);

			writeRegister((short) Add, regWriteValue);
		}
		if (partialWriteCount > 0) {
			writeRegister(2568, 1);

			for (index = 0; index < partialWriteCount; index++) {

				int Add = index + 16;
				int regWriteValue = writeData[Add] | (Add << 16);
				Logger.log(3, true, TAG, "regValue = " + regWriteValue);

				writeRegister((short) (2569 + index), regWriteValue);
			}
		}

		writeRegister(61440, 17);

		return 0;
	}

	protected int startLock(String accessPassword, String killPassword, String writePassword) {
		Logger.log(3, false, TAG, "indyLock");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(16, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(12);

		char[] killDatac = killPassword.toCharArray();
		char[] accDatac = accessPassword.toCharArray();

		int[] killDatai = new int[16];
		ByteUtil.hexCharsToInts(killDatai, killDatac);

		int[] accDatai = new int[16];
		ByteUtil.hexCharsToInts(accDatai, accDatac);

		int selectData = ByteUtil.hexToInt(writePassword);
		int lockValue = killDatai[0] | (accDatai[0] << 10);

		writeRegister(2566, selectData);

		writeRegister(2565, lockValue);

		writeRegister(61440, 18);

		return 0;
	}

	protected int startKill(String accessPassword, String killPassword) {
		Logger.log(3, false, TAG, "indyKill");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(32, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(10);

		int tempData = ByteUtil.passwordToInt(accessPassword);
		int selectData = ByteUtil.hexToInt(killPassword);

		writeRegister(2567, tempData);
		writeRegister(2566, selectData);

		writeRegister(61440, 19);

		return 0;
	}

	protected int startBlockWrite(int match_memoryBank, int memoryBank, String data, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockWrite");
		if (!isSledAvailable()) return -1;

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(2);

		int dataLen = data.length();

		if ((dataLen % 4) != 0) {
			return -1;
		}

		int wordCnt = (dataLen / 4);

		char[] writeChars = data.toCharArray();
		int[] writeData = new int[100];
		ByteUtil.hexCharsToInts(writeData, writeChars);

		int selectData = ByteUtil.hexToInt(accPassword);

		updateState(0, getState());
		updateState(64, 0);

		writeRegister(2562, match_memoryBank);
		writeRegister(2563, memoryBank);
		writeRegister(2566, selectData);
		writeRegister(2564, wordCnt);

		for (int i = 0; i < wordCnt; i++) {
			int regWriteValue = (writeData[i * 2] << 16) | writeData[i * 2 + 1];

			writeRegister((short) (2569 + i), regWriteValue);
		}

		writeRegister(61440, 31);

		return 0;
	}

	protected int startBlockErase(int match_memoryBank, int memoryBank, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockErase");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(128, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(9);
		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, match_memoryBank);
		writeRegister(2563, memoryBank);
		writeRegister(2564, wordCnt);
		writeRegister(2566, selectData);

		writeRegister(61440, 30);

		return 0;
	}

	protected int startBlockPermaLock(int read_Lock, int mask, int block_attr_ptr, int match_unique_id_size, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockPermaLock");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(256, 0);
		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(7);

		char[] accDatac = "0000".toCharArray();
		char[] killDatac = "0000".toCharArray();

		int[] accDatai = new int[16];
		ByteUtil.hexCharsToInts(accDatai, accDatac);

		int[] killDatai = new int[16];
		ByteUtil.hexCharsToInts(killDatai, killDatac);

		int selectData = ByteUtil.hexToInt(accPassword);

		int tempData = (accDatai[0] | killDatai[0]);

		writeRegister(2586, 0x31);
		writeRegister(2562, read_Lock);
		writeRegister(2563, mask);
		writeRegister(2564, block_attr_ptr);
		writeRegister(2569, match_unique_id_size);
		writeRegister(2566, selectData);

		writeRegister(61440, 46);

		return 0;
	}

	protected boolean updateDynProfileInternal() {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
		boolean flag1 = false;
		boolean flag2 = false;
		boolean flag3 = false;

		DynMacUpdater profileUpdater = new DynMacUpdater(this);

		flag1 = profileUpdater.begin();
		if (flag1 == true) {
			postMessage(0, 53, 0, null);
			flag2 = profileUpdater.writeProfile();
		} else {
			postMessage(0, 53, -1, null);
		}

		flag3 = profileUpdater.finish();

		if (flag1 && flag2 && flag3) {
			postMessage(0, 55, 0, null);
		} else {
			postMessage(0, 55, -1, null);
		}

		return true;
	}

	protected int startDynProfileUpdateFromFile(String filePath) {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile");
		if (!isSledAvailable()) return -1;

		File linkProfile = new File(filePath);
		if (!linkProfile.exists())
			return -13;

		Thread thread = new Thread() {
			@Override
			public void run() {
				DynMacUpdater profileUpdater = new DynMacUpdater(SerProtocol.this);
				boolean result = profileUpdater.begin();
				boolean writeSuccess = false;

				setPendingFlag(true);

				if (result == true) {
					postMessage(0, 53, 0, null);
					result = profileUpdater.writeProfileFromFile(filePath);
				} else {
					postMessage(0, 53, -1, null);
				}

				writeSuccess = profileUpdater.finish();

				setPendingFlag(false);

				if (result && writeSuccess) {
					sendMessageDelayed(0, 55, 0, null, 1000L);
				} else {
					sendMessageDelayed(0, 55, -1, null, 1000L);
				}
			}
		};
		thread.setName("indyUpdateDYNProfile");
		thread.start();

		return 0;
	}

	protected int startDynProfileUpdate() {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile");
		if (!isSledAvailable()) return -1;

		Thread thread = new Thread() {
			@Override
			public void run() {
				DynMacUpdater profileUpdater = new DynMacUpdater(SerProtocol.this);
				boolean result = profileUpdater.begin();
				boolean writeSuccess = false;
				setPendingFlag(true);

				if (result == true) {
					postMessage(0, 53, 0, null);
					result = profileUpdater.writeProfile();
				} else {
					postMessage(0, 53, -1, null);
				}

				writeSuccess = profileUpdater.finish();

				setPendingFlag(false);

				if (result && writeSuccess) {
					sendMessageDelayed(0, 55, 0, null, 1000L);
				} else {
					sendMessageDelayed(0, 55, -1, null, 1000L);
				}
			}
		};
		thread.setName("indyUpdateDYNProfile");
		thread.start();

		return 0;
	}

}
