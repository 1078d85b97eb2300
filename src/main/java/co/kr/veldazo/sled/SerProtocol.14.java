package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol{
	private static final String TAG = SerProtocol.class.getSimpleName();
	protected final SerialHandler mHandler_sprotocol = new SerialHandler(this);
	int maxRetries = 2;
	int retryCount = 0;
	
	int pendingParam1;
	int pendingParam2;
	int pendingParam3;
	String pendingParamStr;
	private Thread readThread;
	private AccessCmdResponseThread accessCmdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThread2;
	private AccessCmdTimeoutThread accessCmdTimeoutThread;

	/**
	 * Sets the running flag first, then retires any previous E710 response thread, so at most one
	 * is alive. The flag stays set even when the state check below starts no thread.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long timeout) {
		setAccessCmdRunning(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
		if (accessCmdResponseThread2 != null) { 
			accessCmdResponseThread2.cancel();
			if (accessCmdResponseThread2.isAlive()) {
				try {
					// The join is bounded at the thread's own timeout plus 100 ms. If it is still
					// alive after that, the reference is dropped anyway and cancel() is the only
					// stop signal it gets.
					accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread2 = null;   
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState="+getState()+" ,getAccessCmdRunningState="+isAccessCmdRunning());
		// state 0 is RS_NONE
		if ( (getState() != 0) && isAccessCmdRunning() ){
				accessCmdResponseThread2 = new AccessCmdResponseThreadE710(this, timeout);
				accessCmdResponseThread2.setName("AccessCmdResponseThreadE710");
				accessCmdResponseThread2.start();
		}
	}
	
	/**
	 * Clears the running flag before cancelling, so a start racing in afterwards sees it false.
	 * Synchronized on this, like the start methods, so start and stop never interleave.
	 */
	private synchronized void stopAccessCmdResponseThreadE710() {
		setAccessCmdRunning(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		if (accessCmdResponseThread2 != null) { 
			accessCmdResponseThread2.cancel();
			if (accessCmdResponseThread2.isAlive()) {
				try {
					accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread2 = null;   
		}
	}		
	
	/**
	 * Same sequence as the E710 variant, but for the non-E710 response thread. The two threads are
	 * tracked separately, and starting one does not stop the other.
	 */
	private synchronized void startAccessCmdResponseThread(long timeout) {
		setAccessCmdRunning(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		if (accessCmdResponseThread != null) { 
			accessCmdResponseThread.cancel();
			if (accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;   
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState="+getState()+" ,getAccessCmdRunningState="+isAccessCmdRunning());
		// The thread is created only outside RS_NONE and while the running flag is still set.
		if ( (getState() != 0) && isAccessCmdRunning() ){
				accessCmdResponseThread = new AccessCmdResponseThread(this, timeout);
				accessCmdResponseThread.setName("AccessCmdResponseThread");
				accessCmdResponseThread.start();
		}
	}
	
	private synchronized void stopAccessCmdResponseThread() {
		setAccessCmdRunning(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		if (accessCmdResponseThread != null) { 
			accessCmdResponseThread.cancel();
			if (accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;   
		}
	}

	/**
	 * This does not set the running flag itself, so it starts a thread only if a start method
	 * already set it and the state is not RS_NONE. The previous timeout thread is always stopped
	 * first.
	 */
	private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		stopAccessCmdTimeoutResponseThread();
		if ((getState() != 0) && isAccessCmdRunning()){
			accessCmdTimeoutThread = new AccessCmdTimeoutThread(this, timeout);
			accessCmdTimeoutThread.setName("AccessCmdTimeoutResponseThread");
			accessCmdTimeoutThread.start();
		}
	}

	/**
	 * Safe to call when no timeout thread exists; it then only logs.
	 */
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");

		if (accessCmdTimeoutThread != null) {
			accessCmdTimeoutThread.cancel();
			if (accessCmdTimeoutThread.isAlive()) {
				try {
					accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdTimeoutThread = null;
		}
	}

	/**
	 * Dispatches on the thread name, so the read thread must be named exactly "SerialReadThread"
	 * or "SerialReadThreadE710". Any other name, or no thread, does nothing.
	 */
	protected void clearThreadCollection() {
		if(readThread != null){
			if (readThread.getName().equals("SerialReadThread")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThread");
				((SerialReadThread) readThread).clearThreadCollection();
			}
			else if(readThread.getName().equals("SerialReadThreadE710")){
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThreadE710");
				((SerialReadThreadE710) readThread).clearThreadCollection();
			}
		}
	}

	@Override
	protected void postMessage(int msgID, int arg1, int arg2, Object obj) {
		try {
			// obj is cast to String here, so this path expects a String or null. Only when it
			// matches the "" literal is null sent in its place.
			if (null != obj){
				if ((String)obj == "")
					obj = null;
			}
			if(mHandler_thirdparty != null){				
				mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	@Override
	protected void postMessageNow(int msgID, int arg1, int arg2, Object obj) {
		try {
			if(mHandler_thirdparty != null){
				mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	protected void sendMessageDelayed(int msgID, int arg1, int arg2, Object obj, long delay){
		Logger.log(3, false, TAG, "sendMessage");
		try {
			// Same String precondition and "" substitution as postMessage.
			if (obj != null){
				if ((String)obj == "")
					obj = null;
			}
			if(mHandler_thirdparty != null){
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");				
				// The delay is in milliseconds, counted from now on the third-party handler's
				// queue.
				mHandler_thirdparty.sendMessageDelayed(mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj), delay);
			}
			else {
				// The message is dropped when there is no handler; this log line is the only trace
				// of it.
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	/**
	 * Creates and opens the reader lazily on first use, clears its resume listener and marks it
	 * not idle. Returns true only when a reader was created by this call.
	 */
	protected boolean checkBarcodeAlive(){
		if(barcodeReader == null){
			Logger.log(3, true, TAG,  "checkBCBarcodeAlive");
			barcodeReader = new BarcodeReader(context, this);
			barcodeReader.open();
			barcodeReader.setResumeListener(null);
			barcodeIdle = false;
			return true;
		}
		else 
			return false;
	}

	protected boolean barcodePressed(){
		Logger.log(3, false, TAG, "barcodePressed");
		// The return value is ignored; the call only makes sure a reader exists before the trigger
		// is pressed.
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			barcodeReader.pressTrigger();
			return true;
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}		
	}
	
	protected boolean barcodeReleased(boolean abort){
		Logger.log(3, false, TAG, "barcodeReleased");
		checkBarcodeAlive();

		if (barcodeReader != null){
			barcodeReader.releaseTrigger(abort);
			return true;
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected int barcodeGetParamInt(int param, String PrePostVal){	
		Logger.log(3, false, TAG, "barcodeGetParamInt");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParamInt(param, PrePostVal);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			// With no reader, the int getters and setters return -35.
			return -35;
		}
	}

	protected int barcodeSetParamStr(int param, String PrePostVal, String value){	
		Logger.log(3, false, TAG, "barcodeSetParamStr");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.setParamStr(param, PrePostVal, value);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}
	
	protected String barcodeGetParamStr(int param, String PrePostVal){
		Logger.log(3, false, TAG, "barcodeGetParamStr");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParamStr(param, PrePostVal);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			// The String getters return the same code as text, "-35", so callers must parse it to
			// tell it apart from a real value.
			return Integer.toString(-35);
		}
	}

	protected int barcodeSetParameter(int param, String Values){	
		Logger.log(3, false, TAG, "barcodeSetParameter");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.setParameter(param, Values);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}

	protected String barcodeGetParameter(int param){	
		Logger.log(3, false, TAG, "barcodeGetParameter");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParameter(param);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return Integer.toString(-35);
		}
	}	
	
	// Checks that a received command byte matches the request state it answers
	private boolean isValidCommand( int pstate, byte ccmd ){
		boolean result = false;
		// Masking with 0xff and casting back to byte gives the same byte as ccmd, so the cases
		// that compare ccmd directly behave exactly like the ones that compare ccmdnonbyte.
		byte ccmdnonbyte = (byte)( ccmd & 0xff );

		switch ( pstate ){	
			case 65552 :	if( ccmdnonbyte == (byte)0x70 ) result = true;	break;
			case 65568 :	if( ccmdnonbyte == (byte)0x71 ) result = true;	break;
			case 65584 :	if( ccmdnonbyte == (byte)0x08 ) result = true;	break;
			case 65616 :	if( ccmdnonbyte == (byte)0x00 ) result = true;	break;
			case 65632 :	if( ccmdnonbyte == (byte)0x01 ) result = true;	break;
			case 65648 :	if( ccmdnonbyte == (byte)0x02 ) result = true;	break;
			case 65664 :	if( ccmdnonbyte == (byte)0x03 ) result = true;	break;
			case 65680 :	if( ccmdnonbyte == (byte)0x07 ) result = true;	break;
			case 65792 :	if( ccmdnonbyte == (byte)0x80 ) result = true;	break;
			case 65808 :	if( ccmdnonbyte == (byte)0x84 ) result = true;	break;
			case 65824 :	if( ccmdnonbyte == (byte)0x85 ) result = true;	break;
			case 65840 :	if( ccmdnonbyte == (byte)0x86 ) result = true;	break;
			case 65856 :	if( ccmdnonbyte == (byte)0x10 ) result = true;	break;
			case 65872 :	if( ccmdnonbyte == (byte)0x90 ) result = true;	break;
			case 65888 :	if( ccmdnonbyte == (byte)0x89 ) result = true;	break;
			case 65904 :	if( ccmdnonbyte == (byte)0x13 ) result = true;	break;
			case 65920 :	if( ccmdnonbyte == (byte)0x11 ) result = true;	break;
			case 65936 :	if( ccmdnonbyte == (byte)0x12 ) result = true;	break;
			case 66048 :	if( ccmdnonbyte == (byte)0x91 ) result = true;	break;
			case 66064 :	if( ccmdnonbyte == (byte)0x14 ) result = true;	break;
			case 66080 :	if( ccmdnonbyte == (byte)0x09 ) result = true;	break;
			case 66112 :	if( ccmdnonbyte == (byte)0xf1 ) result = true;	break;
			case 66128 :	if( ccmdnonbyte == (byte)0xf2 ) result = true;	break;
			case 66144 :	if( ccmdnonbyte == (byte)0xf3 ) result = true;	break;
			case 66160 :	if( ccmdnonbyte == (byte)0xe1 ) result = true;	break;
			case 66176 :	if( ccmdnonbyte == (byte)0xe2 ) result = true;	break;
			case 66192 :	if( ccmdnonbyte == (byte)0xe3 ) result = true;	break;
			case 66304 :	if( ccmdnonbyte == (byte)0xe4 ) result = true;	break;
			case 66320 :	if( ccmdnonbyte == (byte)0xe5 ) result = true;	break;
			case 66336 :	if( ccmdnonbyte == (byte)0x93 ) result = true;	break;
			case 66352 :	if( ccmdnonbyte == (byte)0x94 ) result = true;	break;
			case 66368 :	if( ccmdnonbyte == (byte)0x15 ) result = true;	break;
			case 66384 :	if( ccmdnonbyte == (byte)0x16 ) result = true;	break;
			case 66400 :	if( ccmdnonbyte == (byte)0x17 ) result = true;	break;
			case 66416 :	if( ccmdnonbyte == (byte)0x06 ) result = true;	break;
			case 66432 :	if( ccmdnonbyte == (byte)0x83 ) result = true;	break;
			case 66448 :	if( ccmdnonbyte == (byte)0xa0 ) result = true;	break;
			case 66560 :	if( ccmdnonbyte == (byte)0x18 ) result = true;	break;
			case 66576 :	if( ccmd == (byte)0x96 )		result = true;	break;
			case 66592 :	if( ccmd == (byte)0x1c )		result = true;	break;
			// These three states accept any command byte. States with no case here, such as
			// RS_INVENTORY (2), always fail.
			case 66608 :
			case 66624 :
			case 2097152 :	result = true;	break;
			case 66640 :	if( ccmdnonbyte == (byte)0xb3 ) result = true;	break;
			case 66656 :	if( ccmdnonbyte == (byte)0xb4 ) result = true;	break;
			case 66672 :	if( ccmdnonbyte == (byte)0xb5 ) result = true;	break;
			case 66688 :	if( ccmdnonbyte == (byte)0xb6 ) result = true;	break;
			case 66704 :	if( ccmdnonbyte == (byte)0xb7 ) result = true;	break;
			case 66816 :	if( ccmdnonbyte == (byte)0xb8 ) result = true;	break;
			case 66832 :	if( ccmdnonbyte == (byte)0xb9 ) result = true;	break;
			case 66848 :	if( ccmdnonbyte == (byte)0xba ) result = true;	break;
			case 66864 :	if( ccmdnonbyte == (byte)0xbb ) result = true;	break;
			case 66880 :	if( ccmdnonbyte == (byte)0xbc ) result = true;	break;
			case 66896 :	if( ccmdnonbyte == (byte)0xbd ) result = true;	break;
			case 66912 :	if( ccmdnonbyte == (byte)0xbe ) result = true;	break;
			case 66928 :	if( ccmdnonbyte == (byte)0xbf ) result = true;	break;
			case 66944 :	if( ccmdnonbyte == (byte)0x19 ) result = true;	break;
			case 67088 :	if( ccmdnonbyte == (byte)0x40 ) result = true;	break;
			case 67104 :	if( ccmdnonbyte == (byte)0x41 ) result = true;	break;
			case 67120 :	if( ccmdnonbyte == (byte)0x42 ) result = true;	break;
			case 67136 :	if( ccmdnonbyte == (byte)0x43 ) result = true;	break;
			case 67152 :	if( ccmdnonbyte == (byte)0x44 ) result = true;	break;
			case 67168 :	if( ccmdnonbyte == (byte)0x45 ) result = true;	break;
			case 67184 :	if( ccmdnonbyte == (byte)0x46 ) result = true;	break;
			case 67200 :	if( ccmdnonbyte == (byte)0x47 ) result = true;	break;
			case 67216 :	if( ccmdnonbyte == (byte)0x48 ) result = true;	break;
			case 67328 :	if( ccmdnonbyte == (byte)0x4b ) result = true;	break;
			case 67344 :	if( ccmd == (byte)0x8b )		result = true;	break;
			case 67360 :	if( ccmd == (byte)0x1f )		result = true;	break;
			case 67376 :	if( ccmdnonbyte == (byte)0xd2 ) result = true;	break;
			case 67392 :	if( ccmdnonbyte == (byte)0xd1 ) result = true;	break;
			case 67408 :	if( ccmdnonbyte == (byte)0xd3 ) result = true;	break;
			case 67424 :	if( ccmdnonbyte == (byte)0xd4 ) result = true;	break;
			default: 	break;
		}
		
		// Only rejected responses are logged. The state is printed by name and the byte as a
		// signed int, so 0x96 shows as -106.
		if( !result ){			
			Logger.log(3, false, TAG, "invalidCommnad result = " + result + " state = " + getStateName( pstate ) + " ccmd = " + (int)ccmd );
		}
		
		return result;
	}

	private String getStateName( int state ) {
		int pstate = state;
		// This is also the name for states 66624 to 66704, whose cases below break without
		// assigning one. Numbers not listed come back as "RS_SD_UNKNOWN = n".
		String pstatename = "RS_SB_SET_COMMAND";
		
		// Used only to make log lines readable; it has no effect on command validation.
		switch ( pstate ){	
			case 0 : 			pstatename = "RS_NONE";						break;
			case 2 : 			pstatename = "RS_INVENTORY";				break;
			case 4 : 			pstatename = "RS_READ";						break;
			case 8 : 			pstatename = "RS_WRITE";					break;
			case 16 : 			pstatename = "RS_LOCK";						break;
			case 32 :			pstatename = "RS_KILL";						break;
			case 64 : 			pstatename = "RS_BLOCKWRITE";				break;
			case 128 : 			pstatename = "RS_BLOCKERASE";				break;
			case 256 : 			pstatename = "RS_BLCOKPERMALOCK";			break;
			case 512 : 			pstatename = "RS_READ_REGISTER";			break;
			case 1024 : 		pstatename = "RS_WRITE_REGISTER";			break;
			case 2048 : 		pstatename = "RS_READ_OEMDATA";				break;
			case 4096 : 		pstatename = "RS_WRITE_OEMDATA";			break;
			case 8192 : 		pstatename = "RS_UPDATE_FW_BEGIN";			break;
			case 16384 : 		pstatename = "RS_UPDATE_FW";				break;
			case 32768 : 		pstatename = "RS_UPDATE_FW_END";			break;
			case 65536 :		pstatename = "RS_SD_TRIGGER_PRESSED";		break;
			case 65552 : 		pstatename = "RS_SD_CONNECT";				break;
			case 65568 : 		pstatename = "RS_SD_DISCONNECT";			break;
			case 65584 : 		pstatename = "RS_SD_CONNECT_STATE";			break;
			case 65616 : 		pstatename = "RS_SD_GET_VERSION";			break;
			case 65632 : 		pstatename = "RS_SD_GET_BATTERY_STATUS";	break;
			case 65648 : 		pstatename = "RS_SD_GET_BATCH_TOTAL_COUNT";	break;
			case 65664 : 		pstatename = "RS_SD_GET_BATCH_RECORD";		break;
			case 65680 : 		pstatename = "RS_SD_GET_TRIGGER_MODE";		break;
			case 65792 : 		pstatename = "RS_SD_SET_RTC_TIME";			break;
			case 65808 : 		pstatename = "RS_SD_REMOVE_ALL_BATCH";		break;
			case 65824 : 		pstatename = "RS_SD_SET_BUZZER_LEVEL";		break;
			case 65840 :		pstatename = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";break;
			case 65856 : 		pstatename = "RS_SD_GET_RTC_TIME";			break;
			case 65872 : 		pstatename = "RS_SD_SET_TRIGGER_MODE";		break;
			case 65888 : 		pstatename = "RS_SD_SET_BUZZER_MUTE";		break;
			case 65904 : 		pstatename = "RS_SD_GET_BUZZER_MUTE";		break;
			case 65920 : 		pstatename = "RS_SD_GET_BUZZER_LEVEL";		break;
			case 65936 :		pstatename = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";break;
			case 66048 : 		pstatename = "RS_SD_RFID_REBOOT";			break;
			case 66064 : 		pstatename = "RS_SD_GET_CHARGE_STATE";		break;
			case 66080 : 		pstatename = "RS_SD_GET_SERIAL_NUMBER";		break;
			case 66096 : 		pstatename = "RS_SD_UPDATE_SD_FIRMWARE";	break;
			case 66112 : 		pstatename = "RS_SD_UPDATE_FW_BEGIN";		break;
			case 66128 : 		pstatename = "RS_SD_UPDATE_FW";				break;
			case 66144 : 		pstatename = "RS_SD_UPDATE_FW_END";			break;
			case 66160 : 		pstatename = "RS_SD_TEST_LED_COMM";			break;
			case 66176 : 		pstatename = "RS_SD_TEST_LED_BATT";			break;
			case 66192 : 		pstatename = "RS_SD_TEST_LED_MODE";			break;
			case 66304 : 		pstatename = "RS_SD_TEST_LED_POWER";		break;
			case 66320 : 		pstatename = "RS_SD_TEST_LED_STATUS";		break;
			case 66336 : 		pstatename = "RS_SD_SET_MODE_KEY_ENABLE";	break;	
			case 66352 : 		pstatename = "RS_SD_SET_TRIGGER_KEY_ENABLE";	break;
			case 66368 : 		pstatename = "RS_SD_GET_MODE_KEY_ENABLE_STATE";	break;
			case 66384 :		pstatename = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";	break;
			case 66400 : 		pstatename = "RS_SD_GET_BT_VERSION";		break;
			case 66416 : 		pstatename = "RS_SD_GET_BT_NAME";			break;
			case 66432 : 		pstatename = "RS_SD_SET_BT_NAME";			break;
			case 66448 : 		pstatename = "RS_SD_SLED_RESET_DEFAULT";	break;
			case 66560 : 		pstatename = "RS_SD_GET_BOOTLOADER_VERSION";break;
			case 66576 :		pstatename = "RS_SD_SET_TAG_BUZZER_ENABLE";	break;
			case 66592 :		pstatename = "RS_SD_GET_TAG_BUZZER_STATE";	break;
			case 66608 : 		pstatename = "RS_SB_REQ_COMMAND";			break;
			case 66624 :
			case 66640 :
			case 66656 :
			case 66672 :
			case 66688 :
			case 66704 :		break;
			case 66816 : 		pstatename = "RS_SB_SET_PREFIX";			break;
			case 66832 : 		pstatename = "RS_SB_GET_PREFIX";			break;
			case 66848 : 		pstatename = "RS_SB_SET_SUFFIX";			break;
			case 66864 : 		pstatename = "RS_SB_GET_SUFFIX";			break;
			case 66880 : 		pstatename = "RS_SB_SET_PREAMBLE";			break;
			case 66896 : 		pstatename = "RS_SB_GET_PREAMBLE";			break;
			case 66912 : 		pstatename = "RS_SB_SET_POSTAMBLE";			break;
			case 66928 : 		pstatename = "RS_SB_GET_POSTAMBLE";			break;
			case 66944 : 		pstatename = "RS_SD_GET_SLED_BOARD_TYPE";	break;
			case 67088 :		pstatename = "RS_SD_GET_SMART_BATT_STATUS";	break;
			case 67104 : 		pstatename = "RS_SD_GET_SMART_BATT_VOLTAGE"; break;
			case 67120 : 		pstatename = "RS_SD_GET_SMART_BATT_PRESENT_STATUS"; break;
			case 67136 : 		pstatename = "RS_SD_GET_SMART_BATT_LEVEL";	break;
			case 67152 : 		pstatename = "RS_SD_GET_SMART_BATT_LIFE_TIME";	break;
			case 67168 : 		pstatename = "RS_SD_GET_SMART_BATT_HEALTH";	break;
			case 67184 : 		pstatename = "RS_SD_GET_SMART_BATT_TEMPERATURE"; break;
			case 67200 : 		pstatename = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";	break;
			case 67216 : 		pstatename = "RS_SD_GET_SMART_BATT_CAPACITY"; break;
			case 67328 : 		pstatename = "RS_SD_GET_SMART_BATT_SERIAL";	break;
			case 67344 : 		pstatename = "RS_SD_SET_LED_ENABLE";		break;	
			case 67360 : 		pstatename = "RS_SD_GET_LED_ENABLE_STATE";	break;
			case 131072 :		pstatename = "RS_SD_TRIGGER_RELEASED";		break;
			case 262144 :		pstatename = "RS_SD_TRIGGER_LOW_BAT";		break;
			case 524288 : 		pstatename = "RS_STOP";		break;
			case 1048576 : 		pstatename = "RS_SD_COMMAND";		break;
			case 2097152 : 		pstatename = "RS_CARRIER_ON";		break;
			case 13172735 :		pstatename = "RS_ALL";		break;
			case 1073741824 :	pstatename = "RS_EXIT";		break;
			
			default: 	pstatename = "RS_SD_UNKNOWN = " + pstate;	break;
		}

		return pstatename;
	}
}
