package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

import com.bluebird.sled.SledManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serial protocol for SLED devices with R2000 and E710 RFID modules.
 *
 * This class handles serial communication, frame building, settings
 * management and response parsing.
 */
class SerProtocol extends BaseProtocol {
    /** Log tag derived from class name */
    private static final String mLogTag = SerProtocol.class.getSimpleName();

    /**
     * Message handler for internal operation results.
     */
    protected final SerialHandler mHandler = new SerialHandler(this);

    int mRetrySeqCnt = 0;

    String mLastMsg;

    int mMaxRetryCnt = 2;

    private ArrayList<String> mChList;

    private CopyOnWriteArrayList<byte[]> mControlDataNotiQueue;

    int mErrorCount = 0;

    private ResponseQueue mResponseQueue;

    private Thread mReadThread;
    private SledManager mSledManager;
  
    private boolean mIsCarrierIdle;
    private boolean mReinitFlag = false;
    private TimerTask mTimerTask;
    int mCounter;

    /**
     * Resets the settings to their defaults and sends them to the SLED.
     * @return false if the SLED is not available or no settings exist.
     */
    protected boolean setSettingsDefault() {
        Logger.log(3, false, mLogTag, "setSettingsDefault");
        if (!isSledAvailable()) {
            return false;
        }
        if (mSettings == null) {
            return false;
        }
        // Both stores are reset first so the defaults are what gets sent; commands go out 20 ms
        // apart.
        mSettings.reset();
        mParamStore.reset();
        sendSettingCommand(33, Integer.toString(mSettings.getCommand33Arg1()), Integer.toString(mSettings.getCommand33Arg2()), Integer.toString(mSettings.getCommand33Arg3()), "0");
        Utils.sleep(20L);
        sendSettingCommand(19, Integer.toString(mSettings.getCommand19Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingCommand(31, Integer.toString(mSettings.getCommand31Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingCommand(40, Integer.toString(mSettings.getCommand40Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingValue(25, getSettingValue(25));
        Utils.sleep(20L);
        // Only the default path sends command 27; loadSettings does not.
        sendSettingCommand(27, "1", null, "0", "0");
        return true;
    }

    /**
     * Sends the stored settings, and the selection criteria if any, to the SLED.
     */
    private void loadSettings() {
        Logger.log(3, false, mLogTag, "loadSettings");
        // mSettings must be non-null; unlike setSettingsDefault there is no check.
        sendSettingCommand(33, Integer.toString(mSettings.getCommand33Arg1()), Integer.toString(mSettings.getCommand33Arg2()), Integer.toString(mSettings.getCommand33Arg3()), "0");
        Utils.sleep(20L);
        sendSettingCommand(19, Integer.toString(mSettings.getCommand19Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingCommand(31, Integer.toString(mSettings.getCommand31Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingCommand(40, Integer.toString(mSettings.getCommand40Arg()), null, null, "0");
        Utils.sleep(20L);
        sendSettingValue(25, getSettingValue(25));
        Utils.sleep(20L);
        // Criteria are applied only when the list has at least one entry.
        if (mSelectionCriterias != null && mSelectionCriterias.getCriteria() != null && mSelectionCriterias.getCriteria().size() > 0) {
            applySelectionCriterias();
        }
    }

    /**
     * Re-initializes the protocol state and helper objects.
     *
     * @param context   The application context.
     * @param handler   Handler receiving the callbacks.
     * @return false if context or handler is null.
     */
    protected boolean reInit(Context context, Handler handler) {
        Logger.log(3, false, mLogTag, "reInit");
        if (context != null && handler != null) {
            // This must come before mState is cleared, since setStatus ignores writes while the
            // state is 0.
            setStatus("-1");
            // Clears all state bits directly, without clearing the hotswap flag as updateState
            // would.
            mState = 0;
            setPendingFlag(false);
            mRetrySeqCnt = 0;
            mReinitFlag = false;
            // Helpers that already exist are kept, so settings and stored parameters survive a
            // re-init.
            if (mControlDataNotiQueue == null) {
                mControlDataNotiQueue = new CopyOnWriteArrayList<>();
            }
            if (mChList == null) {
                mChList = new ArrayList<>();
            }
            if (stateTracker == null) {
                stateTracker = new StateTracker();
            }
            if (mCommandInfo == null) {
                mCommandInfo = new CommandInfo();
            }
            if (mEventInfo == null) {
                mEventInfo = new EventInfo();
            }
            if (mSettings == null) {
                mSettings = new SledSettings();
            }
            if (mParamStore == null) {
                mParamStore = new ParamStore();
            }
            if (mConfig == null) {
                mConfig = new Config();
            }
            if (commandBuilder == null) {
                commandBuilder = new CommandBuilder();
            }
            mContext = context;
            mCallbackHandler = handler;
            // An existing response queue is re-bound to the new context and handler, not replaced.
            ResponseQueue queue = mResponseQueue;
            if (queue == null) {
                mResponseQueue = new ResponseQueue(mContext, mHandler);
            } else {
                queue.init(mContext, mHandler);
            }
            mResponseQueue.start();
            // After stopSession the barcode reader stays down until startSession is called.
            if (!mSessionStopped) {
                if (mBarcodeReader == null) {
                    mBarcodeReader = new BarcodeReader(mContext, this);
                } else {
                    mBarcodeReader.init(mContext, this);
                }
                mBarcodeReader.start();
                // The resume listener is cleared here; only startSession sets one.
                mBarcodeReader.setResumeListener((BCResumeListener) null);
            }
            return true;
        }
        // A null context or handler marks the SLED unavailable.
        Logger.log(0, true, mLogTag, "SLED Open Error");
        mSledAvailable = false;
        return false;
    }
    
    public boolean openIntegrated() {
    	
    	Logger.log(2, false, mLogTag, "openSledIntegrated");
    	try {
    	    // mContext is set by reInit, which must run first.
    	    mSledManager = (SledManager)mContext.getSystemService("sled");

            if (mSledManager == null) {
                Logger.log(2, true, mLogTag, ">>> SledManager is null <<<");
                return false;
            }
     
			// Any earlier session is closed and its read thread, chosen by thread name, stopped
			// before reopening.
			mSledManager.BBSledClose();
			
			Logger.log(2, true, mLogTag, ">>>BBSledClose");
			clearThreadCollection();
			if(mReadThread != null) {
				if(mReadThread.getName().equals("SerialReadThread")) {
					Logger.log(2, true, mLogTag, ">>>stopReadThread");
					stopReadThread2();
				} else if(mReadThread.getName().equals("SerialReadThreadE710")) {
					Logger.log(2, true, mLogTag, ">>>stopReadThreadE710");
					stopReadThread();
				}
			}
			
        }
        catch (NoClassDefFoundError e) {
        	Logger.log(0, true, mLogTag, "Can't find SLED class");
        	return false;
        }
    	
    	int ret = -1;
        
        if(mSledManager != null) {
        	// The E710 path is tried first, at 921600 baud.
        	ret = mSledManager.BBSledOpenWithBaud(921600);
        }
        
        Logger.log(4, true, mLogTag, ">>>Open [E710] = "+ret);
        if (ret == -1) {
        	Logger.log(0, true, mLogTag, ">>>Open [E710] Error <<<");
        	mSledAvailable = false;
        	return false;
        }	
        
    	// Must be set before wakeupDevice, which returns -1 while the SLED is unavailable.
    	mSledAvailable = true;
    	ret = wakeupDevice();
    	setProtocolVersion(2);
    	startReadThread();
    	
    	clearThreadCollection();
    	
    	Utils.sleep(200);
    	
    	int wakeupStatus = 0;
    	if(ret >= 0) {
    		wakeupStatus = processSdCmd((byte) 8);
        	Logger.log(4, true, mLogTag, ">>> 1.get status = "+wakeupStatus + " <<<");
        	// -32 and -1 get one retry after 360 ms.
        	if(wakeupStatus == -32 || wakeupStatus == -1) {
        		Logger.log(2, true, mLogTag, ">>> retry get status [E710]");
          		Utils.sleep(360);
          		wakeupStatus = processSdCmd((byte) 8);
            	Logger.log(4, true, mLogTag, ">>> 1-1.get status = "+wakeupStatus + " <<<");
        	}
    	}
    	else {    		
    		// A failed first wakeup gets one more try; a second failure aborts the open.
    		int i = wakeupDevice();
    		Utils.sleep(100);
        	if(i < 0) {
        		Logger.log(2, true, mLogTag, ">>> WakeupState Failed <<<");
        		return false;
        	}
        	
        	wakeupStatus = processSdCmd((byte) 8);
        	Logger.log(4, true, mLogTag, ">>> 2.get status = "+wakeupStatus + " <<<");
    	}
    	
    	if(wakeupStatus != 1 && wakeupStatus != 0) {
    		// Only -32 and -1 fall back to R2000: the port is closed, the E710 read thread stopped
    		// and the port reopened as "RFR900". Any other status still returns true.
    		if(wakeupStatus == -32 || wakeupStatus == -1){
    			Logger.log(0, false, mLogTag, "Open [E710] failed, Try Open [R2000]");
    			if(mSledManager != null) {
    				mSledManager.BBSledClose();
    				stopReadThread();
    				return openSledType("RFR900");
    			}
    		}
    	}
    	else {
    		Logger.log(2, true, mLogTag, ">>> Join with [E710] <<<");
    		setProtocolVersion(2);
    	}
        
        return true;
    }
  
  public boolean openSledType(String type){
	  
     Logger.log(2, true, mLogTag, "openSled::type = "+type);	   
	 try {
	     mSledManager = (SledManager)mContext.getSystemService("sled");
	
	     if (mSledManager == null) {
	         Logger.log(2, true, mLogTag, ">>> SledManager is null <<<");
	         return false;
	     }
	} 
    catch (NoClassDefFoundError e) {
    	Logger.log(0, true, mLogTag, "Can't find SLED class");
    	return false;
    } 
    
    if(mSledManager != null) {
    	// type must be non-null. Types other than "RFR900" and "RFR901" return false without
    	// opening the port.
    	if(type.equals("RFR900")){
    		Logger.log(4, true, mLogTag, "OPEN RFR900");
    		// RFR900 opens without a baud argument, with protocol 1 and the read thread that
    		// stopReadThread2 stops.
    		if(mSledManager.BBSledOpen() == -1){
    			Logger.log(0, true, mLogTag, "SLED Open Error");
                mSledAvailable = false;
                return false;

    		}
    		
    		mSledAvailable = true;
    		setProtocolVersion(1);
    		startReadThread2();
    		Utils.sleep(100);
    		Logger.log(2, true, mLogTag, ">>>> Join with [R2000] <<<<<");
        	return true;
    	}
    	else if(type.equals("RFR901")){
    		int ret = -1;
    		Logger.log(4, true, mLogTag, "OPEN RFR901");
    		ret = mSledManager.BBSledOpenWithBaud(921600);
    		if(ret == -1){
    			Logger.log(0, true, mLogTag, "SLED OpenWB Error");
                mSledAvailable = false;
                return false;
    		}
    		
    		mSledAvailable = true;
    		setProtocolVersion(2);
    		startReadThread();
    		Utils.sleep(100);
    		Logger.log(2, true, mLogTag, ">>>> Join with [E710] <<<<<");
        	return true;
    	}
    }
    return false;  
  }
    
   
  
    /**
     * Terminates the SLED operation.
     * Release all resources used in the SLED operation.
     */
    public boolean closeSled() {

        Logger.log(3, false, mLogTag, "closeSled");

        // Response threads stop before the read thread and the port close.
        stopIndyResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();

		if(mReadThread != null) {
	        if(mReadThread.getName().equals("SerialReadThread")) {
	        	stopReadThread2();
	        } else if(mReadThread.getName().equals("SerialReadThreadE710")) {
	        	stopReadThread();
			}
		}
		if(mChList != null) {
	        mChList.clear();
	        mChList = null;
		}
        
        int ret = -1;
        if(mSledManager != null) {
        	ret = mSledManager.BBSledClose();
        }
        
        if (mBarcodeReader != null) {
            mBarcodeReader.stop();
            mBarcodeReader.release();
            mBarcodeReader = null;
        }

        if (mResponseQueue != null) {
            mResponseQueue.stop();
        }

        mSledAvailable = false;
        // Cleared so the next reInit starts the barcode reader again.
        mSessionStopped = false;

        mCallbackHandler = null;

        // On a failed close mSledManager is kept, so a later close can retry.
        if (ret == -1) {
            return false;
        }
        else {
            mSledManager = null;
        }
        return true;
    }

    /**
     * Creates and starts the barcode reader with the given resume listener.
     * @return true if a new barcode reader was created, false if one already exists.
     *
     * @see #stopSession()
     */
    @Override
    protected boolean startSession(BCResumeListener listener) {

        // An existing reader keeps its old listener; only a new reader gets this one.
        if (mBarcodeReader == null) {
            mBarcodeReader = new BarcodeReader(mContext, this);
            mBarcodeReader.start();
            mBarcodeReader.setResumeListener(listener);
            mSessionStopped = false;
            return true;
        } else {
            mSessionStopped = false;
            return false;
        }
    }

    /**
     * Stops and releases the barcode reader.
     * @return true if a barcode reader was released, false if none exists.
     */
    @Override
    protected boolean stopSession() {

        // mSessionStopped is set either way, so reInit will not restart the reader.
        if (mBarcodeReader != null) {
            mBarcodeReader.stop();
            mBarcodeReader.release();
            mBarcodeReader = null;
            mSessionStopped = true;
            return true;
        } else {
            mSessionStopped = true;
            return false;
        }
    }    
    
   /**
     * Checks that the SLED is available.
     * @return true if the SLED is available, false otherwise.
     */
    protected boolean isSledAvailable() {
        if (mSledAvailable) {
            return true;
        } else {
            Logger.log(3, false, mLogTag, "Sled is not available");
            return false;
        }
    }

    /**
     * Clears the hotswap (carrier idle) flag.
     */
    protected void clearHotSwapState() {
        mIsCarrierIdle = false;
    }

    /**
     * Returns whether the SLED is in the hotswap (carrier idle) state.
     * @see #clearHotSwapState()
     */
    protected boolean isHotSwapState() {
        if (mIsCarrierIdle) {
            Logger.log(3, false, mLogTag, "Sled is Hotswap State");
            return true;
        }
        return false;
    }

    
    @Override
    protected void setStatus(String status) {
    	// Status is only stored while some state bit is set; once the state is 0 the last status
    	// stays.
    	if (getState() != 0) {
    		mStatus = status;
    	}
    }
    
    @Override
    protected String getStatus() {
        return mStatus;
    }
    
    private boolean isConnected(byte[] bArray) {

        Logger.log(3, false, mLogTag, "isConnected");
        switch (getProtocolVersion()) {
            case 1:
                Logger.log(3, false, mLogTag, "isConnected::RFR900");
                // Header "SP" (0x53 0x50), type 0x03 and 0x05 at index 6
                if(bArray[0] == 0x53 && bArray[1] == 0x50 &&
                        bArray[2] == 0x03 && bArray[6] == 0x05) {
                    // In protocol 1 this frame means not connected; protocol 2 always counts as
                    // connected, unknown versions as not.
                    return false;
                }
                return true;
            case 2:
                Logger.log(3, false, mLogTag, "isConnected::RFR901");
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses the payload of an RTC response.
     * @param payload response frame.
     * @return  For a multi-byte payload, the date and time as "yyyyMMddHHmmss"
     *          (year relative to 2000 in the frame); for a one-byte payload its decimal value.
     *          null if the frame is null or empty.
     */
    private String parseRtcPayload(byte payload[]) {
        Logger.log(3, false, mLogTag, "getRtcPayload");
        if (payload == null || payload.length == 0) {
            return null;
        }

        // The length field counts the whole frame, as buildFrame writes it. pl drops header 2,
        // type 1, length 2, the bytes at index 5 and 6 and checksum 2, so the payload starts at
        // index 7 and mbl - 2 - 7 equals pl.
        int mbl = ((payload[3] & 0xFF) * 0x100) + (payload[4] & 0xFF); // MessageBodyLength
        int pl = mbl - 9;                                       // payloadLength

        byte[] src = new byte[pl];
        System.arraycopy(payload, 7, src, 0, (mbl - 2 - 7));

        StringBuilder builder;
        String res;
        if (pl > 1) {
            // byte[] > "0x.. 0x.. 0x.." > Binary > String
            builder = new StringBuilder();
            // Bytes are read last to first, so the payload is taken as a little-endian value. The
            // substrings below reach bit 32, so this path expects four payload bytes.
            for (int i = pl - 1; i >= 0; i--) {
                String s = String.format("%02X", src[i]);
                int n = Utils.parseInt(s, 16);
                String result = Integer.toBinaryString(n);
                // %8S pads with spaces that become zeros below. Example: 0x05 gives "101", then "
                // 101", then "00000101".
                builder.append(String.format("%8S", result));
            }
            String string = builder.toString();
            string = string.replaceAll(" ", "0");

            // Get year, month, date, time
            builder.delete(0, builder.length());
            // Bit fields from the top are year 6, month 4, day 5, hour 5, minute 6 and second 6,
            // the same widths getCurrentTime packs.
            res = builder.append( String.format("%4S", Integer.toString(Utils.parseInt(string.substring( 0, 6), 2) + 2000))) // Year
                    .append(  String.format("%2S", Integer.toString(Utils.parseInt(string.substring(6, 10), 2)))) // Month
                    .append(  String.format("%2S", Integer.toString(Utils.parseInt(string.substring(10, 15), 2)))) // Date
                    .append(  String.format("%2S", Integer.toString(Utils.parseInt(string.substring(15, 20), 2)))) // Hour
                    .append(  String.format("%2S", Integer.toString(Utils.parseInt(string.substring(20, 26), 2)))) // Min
                    .append(  String.format("%2S", Integer.toString(Utils.parseInt(string.substring(26, 32), 2)))) // Sec
                    .toString().replaceAll(" ", "0");
        } else {
            // A one-byte payload comes back as an unsigned decimal, e.g. 0xFF gives "255".
            res = Long.toString(Long.parseLong(String.format("%02X", src[0]), 16));
        }
        return res;
    }

    /**
     * Converts tag data to a hex string.
     * @param uid    - Tag data, PC followed by EPC.
     * @param hasPc  - true to skip the 2-byte PC, false to convert all bytes.
     * The PC length in words is taken from the upper 5 bits of the first byte.
     * @return  hex string of the tag data, or null if uid is null or empty.
     */
    private String toEpcHex(byte[] uid, boolean hasPc) {
        if (uid == null || uid.length == 0) {
            return null;
        }

        StringBuilder returnSb = new StringBuilder();

        int pcLength = 0;
        try {
            pcLength = Utils.parseInt(String.format("%02X", (uid[0] & 0xFF)), 16);
            // The upper 5 bits of the first byte give a length in words, plus one word. Example:
            // 0x30 >> 3 is 6, plus 1 is 7 words, so 14 bytes are expected.
            pcLength = (pcLength >> 3) + 1;

            // The length is counted in two-byte words, so it must be doubled.
            int realPcLength = pcLength * 2;
            // A mismatch is only logged; all bytes are still converted.
            if (realPcLength != uid.length) {
                Logger.log(1, false, mLogTag, "If this value is PC + EPC, PC length Error");
            }

            // With hasPc the first 2 bytes are skipped.
            for (int i = hasPc ? 2 : 0; i < uid.length; i++) {
                returnSb.append(String.format("%02X", (uid[i] & 0xFF)));
            }
        } catch (NegativeArraySizeException | NumberFormatException e) {
        }

        return returnSb.toString();
    }
    

    /**
     * Retrieves the current system time as a 4-byte array.
     * Packs the year (relative to 2000), month, day, hour, minute and second
     * into 6, 4, 5, 5, 6 and 6 bits respectively.
     * @return byte array holding the time information in 4 bytes.
     */
    private final byte[] getCurrentTime() {
        Logger.log(3, false, mLogTag, "getCurrentTime");

        GregorianCalendar gc = new GregorianCalendar();

        String sec1 = Integer.toBinaryString(gc.get(Calendar.SECOND));
        String min1 = Integer.toBinaryString(gc.get(Calendar.MINUTE));
        String hour1 = Integer.toBinaryString(gc.get(Calendar.HOUR_OF_DAY));
        String day1 = Integer.toBinaryString(gc.get(Calendar.DAY_OF_MONTH));
        String mon1 = Integer.toBinaryString((gc.get(Calendar.MONTH) + 1));
        String year1 = Integer.toBinaryString((gc.get(Calendar.YEAR) - 2000));

        Logger.log(3, false, mLogTag, "sec = "+sec1+
                                               " min = "+min1+
                                               " hour = "+hour1+
                                               " day = "+day1+
                                               " mon = "+mon1+
                                               " year = "+year1);

        // Each field is space-padded to its width and the spaces become zeros. Example: month 3 is
        // "11", then "  11", then "0011". The widths add up to 32 bits. Only year offsets 0 to 63
        // fit; a longer string would shift every later field.
        String ss = String.format("%6S", (year1)) +     // year
                String.format("%4S", (mon1)) +          // month
                String.format("%5S", (day1)) +          // day
                String.format("%5S", (hour1)) +         // hour
                String.format("%6S", (min1)) +          // minute
                String.format("%6S", (sec1));           // second

        ss = ss.replaceAll(" ", "0");

        Logger.log(3, false, mLogTag, "time string = "+ss);

        // Converting binary string to hex, stores to byte
        byte[] resultTime = new byte[4];
        for (int index = 0; index < resultTime.length; index++) {
            // The 32-bit string is cut into four 8-bit slices, most significant first, so byte 0
            // holds the year and the top 2 month bits.
            resultTime[index] = Utils.toByte((int)Long.parseLong(ss.substring(index * 8, (index * 8) + 8), 2));
            Logger.log(3, false, mLogTag, String.format("%02X", resultTime[index]));
        }
        return resultTime;
    }

    /**
     * Set the latest ACK / NACK
     * @param isOk ACK: true NACK: false
     */
    private void setAckFlag(boolean isOk) {
        if (isOk) {
            latestAck[2] = 0x01;
        } else {
            latestAck[2] = 0x02;
        }
    }

    /**
     * Send recent ACK / NACK
     * @return write result, -1 on failure
     */
    protected int writeLatestAck() {
        Logger.log(3, true, mLogTag, "writeLatestAck");
        return writeWithRetry(latestAck);
    }

    /**
     * Sends an ACK frame to the serial.
     *
     * Builds a 3-byte array {0x00, 0x20, {0x01|0x02}} and transmits it.
     * ACK = 0x01, NACK = 0x02.
     *
     * @param isAck true = ACK, false = NACK.
     * @return write result, -1 on failure
     */
    protected int sendAck(boolean isAck) {
        // The same ACK/NACK code is kept in latestAck so writeLatestAck can resend the last
        // answer.
        setAckFlag(isAck);
        byte[] ack = new byte[3];
        ack[0] = 0x00;
        ack[1] = 0x20;
        if (isAck) {
            ack[2] = 0x01;
        } else {
            ack[2] = 0x02;
            Logger.log(3, true, mLogTag, "NACK");
        }
        return writeWithRetry(ack);
    }

    /**
     * Sends type byte 0x00 followed by the given data.
     * @param data
     * @return write result, -1 if the SLED is not available, -2 if data is empty
     */
    @Override
    protected int sendCommand2(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        if (data != null && data.length > 0) {
            // The leading 0x00 becomes the frame's type byte.
            int len = data.length + 1;
            byte[] array = new byte[len];
            array[0] = 0x00;
            System.arraycopy(data, 0, array, 1, data.length);
            return writeWithRetry(array);
        } else {
            return -2;
        }
    }

    /**
     * Sends type byte 0x00 followed by a single control byte.
     * @return write result, -1 if the SLED is not available
     */
    protected int sendControlByte(byte data) {
        if (!isSledAvailable()) {
            return -1;
        }

        byte[] array = new byte[2];
        array[0] = 0x00;
        array[1] = data;
        return writeWithRetry(array);
    }

    /**
     * Sends type byte 0x01 followed by the given control data.
     * @return write result, -1 if the SLED is not available, -2 if data is empty
     */
    protected int sendControlData(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        if (data != null && data.length > 0) {
            int len = data.length + 1;
            byte[] array = new byte[len];
            // The leading 0x01 becomes the frame's type byte.
            array[0] = 0x01;
            System.arraycopy(data, 0, array, 1, data.length);
            return writeWithRetry(array);
        } else {
            return -2;
        }
    }

    /**
     * Sends the frame built for an SD command without data.
     * @return write result, -1 if the SLED is not available
     */
    protected int sendFrameByte(byte sdCmd) {
        if (!isSledAvailable()) {
            return -1;
        }

        // writeWithRetry frames this again, so the first byte of the built frame becomes the type
        // byte.
        byte[] frame = commandBuilder.build(sdCmd);

        return writeWithRetry(frame);
    }

    /**
     * Sends the frame built for an SD command with data.
     * @param sdCmd SD command code (1 byte).
     * @param data optional data.
     * @return write result, -1 if the SLED is not available or the write failed.
     */
    protected int sendFrameWithData(byte sdCmd, byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        byte[] frame = commandBuilder.build(sdCmd, data);

        return writeWithRetry(frame);
    }

    /**
     * Builds a frame and writes it to the serial.
     *
     * Under the write lock, calls mSledManager.BBSledWrite() up to 10 times
     * until it returns a value > 0, then dumps the frame.
     *
     * @return the last write result, -1 on failure.
     */
    private int writeWithRetry(byte[] data) {
        // data[0] becomes the frame's type byte and the rest its body.
        byte[] frame = buildFrame(data);

        if (frame == null || frame.length <= 0) {
            return -1;
        }

        int writeCount = -1;

        try {
            // The lock keeps frames written from several threads from interleaving.
            synchronized (mWriteLockObj) {
                // Up to 10 attempts, stopping at the first positive count. After 10 failures the
                // last result, 0 or negative, is returned.
                for (int start = 0; start < 10; start++) {
                    writeCount = mSledManager.BBSledWrite(frame);
                    if (writeCount > 0) {
                        break;
                    }
                }
                Utils.dump(frame, frame.length);
             }
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
            writeCount = -1;
        }

        return writeCount;
    }

    private final byte[] buildFrame(byte[] data) {
        // Frame layout is header (2), type byte data[0], length (2), data[1..] and a 2-byte
        // checksum, so the length field holds the whole frame, 6 + data.length. data must hold at
        // least the type byte.
        int frameLength=  6 + data.length;              // frame length : 6*1-byte + data length

        byte[] frame = new byte[frameLength];

        // Header : 0x53 0x50
        frame[0] = 0x53;
        frame[1] = 0x50;

        // Type byte
        frame[2] = data[0];

        // Message Body Length
        frame[3] = (byte) ((frameLength >> 8) & 0xFF);
        frame[4] = (byte) (frameLength & 0xFF);

        // copy the rest of the data
        System.arraycopy(data, 1, frame, 5, (data.length - 1));

        // checksum
        int sum = 0;
        // The checksum is the plain byte sum of everything before it, stored big-endian in 16
        // bits. Example: data {0x00, 0x20, 0x01} gives 53 50 00 00 09 20 01, which sums to 0xCD,
        // so the frame ends 00 CD.
        int endIndex = 5 + (data.length - 1);
        for(int idx = 0; idx < endIndex; idx++) {
            sum += (frame[idx] & 0XFF);
        }
        frame[endIndex] = (byte) ((sum >> 8) & 0xFF);
        frame[endIndex + 1] = (byte) (sum & 0xFF);

        return frame;
    }


    public int readSerial(byte[] array) {
        if (!isSledAvailable()){
            return -1;
        }

        int len = -1;
        try {
            byte[] read = mSledManager.BBSledRead();
            if(read != null && read.length > 0){
                // array must be large enough for the whole read. An empty read returns 0; -1 means
                // unavailable or closed.
                System.arraycopy(read, 0, array, 0, read.length);
                len = read.length;
            }else{
                len = 0;
            }
            
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
            len = -1;
        }

        return len;
    }

    /** 
     * Serial transport Wakeup.
     *
	 * Wakes up the SLED; if this fails, the SledManager service is fetched again.
	 * @return  the wakeup result, -1 if the SLED is not available.
     */
    public int wakeupDevice() {
    	Logger.log(3, false, mLogTag, "wakeupSerial");

        if(!isSledAvailable()) {
        	return -1;
        }

        int retValue = -2;
        try {
            retValue = mSledManager.BBSledWakeup();

            // The service is fetched again, but the negative result is still returned, so the
            // caller must wake up again.
            if(retValue < 0) {
            	try {
            		mSledManager = (SledManager)mContext.getSystemService("sled");
            	}
            	catch (NoClassDefFoundError e) {
                	Logger.log(0, true, mLogTag, "Can't find SLED class");
            	}
            }
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
        	retValue = -1;
        }
        return retValue;
    }

    @Override
    protected void updateState(int set, int clear) {
        // Every call, even with zero masks, also clears the hotswap flag.
        Logger.log(3, false, mLogTag, "SetState " +
                getStateName(clear) + " -> " + getStateName(set));
        
    	// Set bits are applied before clear bits, so a bit in both ends up cleared. Zero or
    	// negative masks are ignored.
    	synchronized (mStateLockObj) {
            // set
            if(set > 0) {
                mState |= set;
            }
            // clear
            if(clear > 0) {
                mState &= ~clear;
            }
        }

        // clear hotswap flag
        clearHotSwapState();

        Logger.log(3, false, mLogTag, "SetState = " + mState);
    }
    
    @Override
    protected int getState() {
    	synchronized (mStateLockObj) {
    		return mState;
    	}
    }
    
    protected boolean isPendingFlag() {
    	return mPendingFlag;
    }
    
    private void setPendingFlag(boolean flag) {
    	mPendingFlag = flag;
    }
    
     
    protected int handleResponse2(byte[] dataBuf) {

        // Reset first so a response that sets no status leaves "-1", when the state allows the
        // write.
        setStatus("-1");
        mConfig.load(dataBuf);
        int statusCode = mConfig.getStatusCode();

        if (statusCode == 0) {

            int headerFlag = mConfig.getFlags();

            // NACK flag set
            if ((headerFlag & 1) == 1) {
                // A NACK returns before status or state is touched.
                return 0;
            }

            int command = mConfig.getCommand();
            // Commands 5, 7, 11 and 6 return early and leave the state bits as they are; only 5
            // posts its payload.
            if (command == 5) {
                postMessage(4, 88, 0, (Object) mConfig.getPayload());
                return 0;
            } else if (command == 7) {

                return 0;
            } else if (command == 11) {
                
                return 0;
            } else if (command == 6) {
            	return 0;
            }

            switch (command) {
                case 3:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 4:
                    mConfig.clearPending();
                    setStatus(Integer.toString(statusCode));
                    break;
                case 12:
                    postMessage(4, 88, -32, (Object) null);
                    setStatus(Integer.toString(statusCode));
                    break;
                case 9:
                    setStatus(mConfig.getErrorText());
                    break;
                case 2:
                    setStatus(Integer.toString(statusCode));
                    mConfig.markAck();
                    mConfig.markNack();
                    mConfig.advance();
                    mConfig.finish();
                    break;
                case 8:
                    // The tracker is cleared only when the retry flag is 0.
                    if(mConfig.getRetryFlag() == 0) stateTracker.clear();
                    setStatus(Integer.toString(mConfig.getErrorCount()));
                    break;
                case 10:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 0:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 1:
                    setStatus(Integer.toString(statusCode));
                    break;
                default:
                    setStatus(Integer.toString(statusCode));
                    break;
            }

            // With the NACK bit known to be clear, this clears all state bits unless flag bit 1 is
            // set.
            if ((mConfig.getFlags() & 3) != 2) {
                updateState(0, getState());
            }

        } else {
            // A non-zero status code clears all state bits.
            updateState(0, getState());
        }

        return 0;
    }
}
