package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.mypidion.custommanager.ICustomService;

/**
 * Every device call passes the same gates in the same order: serial ready (-7), not blocked and
 * not processing (-4), then SD connected (-5). Only then does it dispatch on the protocol version,
 * and a raw 255 result is reported as -36.
 */
public class Reader extends AbstractReader implements ISerialManager {
	private static final String TAG = Reader.class.getSimpleName();

	// **************************************************************************
	// Constants
	// **************************************************************************
	private static final String[] TRIGGER_MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};

	private static Reader instance = null;

	// Variables
	private SerProtocol protocol;
	private int status;
	private boolean opened = false;

	private Context context;
	private Handler handler;
	private ReaderWorker helper;

	@Override
	public int SB_GetBarcodeSoundState() {
		Logger.log(3, true, TAG, "SB_GetBarcodeSoundState");
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		if (!isSDConnected())
			return -5;

		int ret;
		// Protocol 1 serves this command only from version 20161104 on and returns -36 below that.
		// Protocol 2 uses the E710 path with no version check. Any other version returns -1 before
		// the 255 mapping.
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSbGetCmd((byte) -75);
			else
				ret = -36;
			break;
		case 2:
			ret = processSbIntCmd((byte) -75);
			break;
		default:
			return -1;
		}

		// 255 marks a failed exchange with the device
		if (ret == 255)
			ret = -36;
		return ret;
	}

	@Override
	public int SB_SetBarcodeTriggerMode(int trgMode) {
		Logger.log(3, true, TAG, "SB_SetBarcodeTriggerMode");
		// Four modes, 0 to 3, as listed in TRIGGER_MODE_NAMES. The value fits a byte unchanged.
		if (trgMode < 0 || trgMode > 3) {
			Logger.log(0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
			return -3;
		}

		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		if (!isSDConnected())
			return -5;

		int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSdPairCmd((byte) -74, (byte) trgMode);
			else
				ret = -36;
			break;
		case 2:
			ret = processSdPairCmdE710((byte) -74, (byte) trgMode);
			break;
		default:
			return -1;
		}

		if (ret == 255)
			ret = -36;

		return ret;
	}

	@Override
	public int SB_GetBarcodeTriggerMode() {
		Logger.log(3, true, TAG, "SB_GetBarcodeTriggerMode");
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		if (!isSDConnected())
			return -5;

		int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSbGetCmd((byte) -73);
			else
				ret = -36;
			break;
		case 2:
			ret = processSbIntCmd((byte) -73);
			break;
		default:
			return -1;
		}

		if (ret == 255)
			ret = -36;

		return ret;
	}

	@Override
	public int SB_EnableBarcodeScanner(boolean enable) {
	    Logger.log(3, true, TAG, "SB_EnableBarcodeScanner "+ enable);
	    if (!isSerialReady())
	        return -7;
	
		if (isCommandBlocked())
			return -4;
		
		if (isCommandProcessing())
			return -4;
	    
        if (!isSDConnected())
            return -5;

	    int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
		    if (isVersionAtLeast(20161104))
	    		ret = enable ?
	    				processSbCmd((byte) -23) :
	    				processSbCmd((byte) -22);
		    else
		        ret = -36;
			break;
		case 2:
			ret = enable ?
					processSbCmdE710((byte) -23) :
			    	processSbCmdE710((byte) -22);
			break;
		default:
			return -1;
		}

	    if (ret == 255)
            ret = -36;
        
	    return ret;
	}

	@Override
	public int SB_EnableAim(boolean enable) {
		Logger.log(3, true, TAG, "SB_EnableAim "+ enable);
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

        if (!isSDConnected())
            return -5;

        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = enable ?
						processSbCmd((byte) -59) :
						processSbCmd((byte) -60);
			else
				ret = -36;
			break;
		case 2:
			ret = enable ?
					processSbCmdE710((byte) -59) :
					processSbCmdE710((byte) -60);
			break;
		default:
			return -1;
		}

        if (ret == 255)
            ret = -36;

        return ret;
	}

	@Override
	public int SB_EnableIllumination(boolean enable) {
		Logger.log(3, true, TAG, "SB_EnableIllumination "+ enable);
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

        if (!isSDConnected())
            return -5;

        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = enable ?
						processSbArrayCmd((byte) -63, null) :
						processSbArrayCmd((byte) -64, null);
			else
				ret = -36;
			break;
		case 2:
			ret = enable ?
					processSbArrayCmdE710((byte) -63, null) :
					processSbArrayCmdE710((byte) -64, null);
			break;
		default:
			return -1;
		}

        if (ret == 255)
            ret = -36;

        return ret;
	}
	
	@Override
	public int SB_EnableIllumination(boolean enable, byte[] imageData) {
	    Logger.log(3, true, TAG, "SB_EnableIllumination "+ enable);
	    if (imageData != null) {
            // If not imageData == null, check range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE
            if (imageData.length < 0x00 || imageData.length > 0xFB) {
                Logger.log(0, true, TAG, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
                return -3;
            }
	    }
	    
        if (!isSerialReady())
            return -7;

        if (isCommandBlocked())
            return -4;

	    if (isCommandProcessing())
	    	return -4;

        if (!isSDConnected())
            return -5;

        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = enable ?
						processSbArrayCmd((byte) -63, imageData) :
			    		processSbArrayCmd((byte) -64, imageData);
			else
				ret = -36;
			break;
		case 2:
			ret = enable ?
					processSbArrayCmdE710((byte) -63, imageData) :
				    processSbArrayCmdE710((byte) -64, imageData);
			break;
		default:
			return -1;
		}

	    if (ret == 255)
            ret = -36;
        
        return ret;
	}

	@Override
	public String SB_GetRevision() {
		Logger.log(3, true, TAG, "SB_GetRevision");
		if (!isSerialReady())
			return Integer.toString(-7);

		if (isCommandBlocked())
			return Integer.toString(-4);

		if (isCommandProcessing())
			return Integer.toString(-4);

		if (!isSDConnected())
			return Integer.toString(-5);

		String ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104)) {
				ret = processSbStringCmd((byte) -93);
				if (Integer.toString(255).equals(ret))
					ret = Integer.toString(-36);
			} else
				ret = Integer.toString(-36);
			break;
		case 2:
			ret = processSbStringCmdByCode((byte) -93);
			if (Integer.toString(255).equals(ret))
				ret = Integer.toString(-36);
			break;
		default:
			return null;
		}

	    return ret;
	}

	/**
	* Starts or stops barcode scanning.
	*
	* @param enable true: start barcode scanning,
	*               false : stop barcode scanning.
	*
	* @deprecated use SB_StartScan
	*/
	@Deprecated
	public int SD_StartScanSLEDBarcode(boolean enable){
		// Delegates unchanged, so results and error codes match SB_StartScan.
		Logger.log(1, true, TAG, "This api is deprecated, use SB_StartScan");
		return SB_StartScan(enable);
	}
	
	@Override
	public int SB_StartScan(boolean enable) {
		Logger.log(3, true, TAG, "SB_StartScan "+ enable);
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		if (!isSDConnected())
			return -5;

		int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104)) {
				// software scan is refused while the mode key is enabled outside software trigger mode
				if(SD_GetTriggerMode() != 1){
					if(SD_GetModeKeyEnableState() == 1)
						return -6;
				}

				if(enable)
					ret = processSbCmd((byte) -28);
				else
					ret = processSbCmd((byte) -27);
			} else
				ret = -36;
			break;
		case 2:
			// Same mode key rule as protocol 1, but here it applies without a version check.
			if (SD_GetTriggerMode() != 1 &&
					SD_GetModeKeyEnableState() == 1) {
				return -6;
			}

			if (enable)
				ret = processSbCmdE710((byte) -28);
			else
				ret = processSbCmdE710((byte) -27);
			break;
		default:
			return -1;
		}

		if (ret == 255)
			ret = -36;
		
		return ret;
	}

	@Override
	public int SB_GetParamValue(int param) {
		Logger.log(3, true, TAG, "SB_GetParamValue");
		// Argument checks run before the connection gates, so a bad param returns -3 even when the
		// serial link is down.
		if (!helper.isParamSupported(param)) {
            Logger.log(0, true, TAG, "Value of SBParam argument is not available");
            return -3;
        }
		
		byte[] byteArr;
	    if ((byteArr = helper.getParamBytes(param)) == null){
	        return -3;
	    }
	    
	    if (!isSerialReady())
	        return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
	    	return -4;

        if (!isSDConnected())
            return -5;
    
        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
	        if (isVersionAtLeast(20161104))
	            ret = processSbArrayCmd((byte) -57, byteArr);
	        else
	            ret = -36;
			break;
		case 2:
	        ret = processSbArrayCmdE710((byte) -57, byteArr);
			break;
		default:
			return -1;
		}
        
        if (ret == 255)
            ret = -36;
	    
		return ret;
	}
	
	@Override
	public int SB_SetParamValue(int param, int value) {
		Logger.log(3, true, TAG, "SB_SetParamValue");
		if (!helper.isParamSupported(param)) {
			Logger.log(0, true, TAG, "Value of SBParam argument is not available");
			return -3;
		}
		
		if (!helper.isParamValueValid(param, value)) {
			Logger.log(0, true, TAG, "Value of paramData argument is not available");
			return -3;
		}
		
		byte[] byteArr;
		if ((byteArr = helper.getParamBytes(param)) == null)
			return -3;

		// parameter bytes followed by the value byte
		int tempSize = byteArr.length + 1;
		byte[] tempSumArr = new byte[tempSize];
        System.arraycopy(byteArr, 0, tempSumArr, 0, byteArr.length);
        tempSumArr[tempSize-1] = (byte)value;
        
        if (!isSerialReady())
            return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

        if (!isSDConnected())
            return -5;

        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSbArrayCmd((byte) -58, tempSumArr);
			else
				ret = -36;
			break;
		case 2:
			ret = processSbArrayCmdE710((byte) -58, tempSumArr);
			break;
		default:
        	return -1;
		}

        if (ret == 255)
            ret = -36;
        
        return ret;
	}

	@Override
	public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
		Logger.log(3, true, TAG, "SB_SetBarcodePresetValue");
		byte presetCode;
		// Each getter code is one above the matching setter code. For example, presetType 0 sets
		// with -72 and reads with -71.
		switch(presetType) {
		case 0:
			presetCode = (byte) -72;
			break;
		case 1:
			presetCode = (byte) -70;
			break;
		case 2:
			presetCode = (byte) -68;
			break;
		case 3:
			presetCode = (byte) -66;
			break;
		default:
			Logger.log(0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return -3;
		}
		
		byte[] tempData = null;
        // A null or empty presetValue leaves tempData null and still sends the command. Otherwise
        // it is 1 to 15 characters, one byte per character, each 0 to 127. For example, "AB" is
        // sent as 65, 66.
        if (presetValue != null && presetValue.length() > 0) {
            int valueSize = presetValue.length();

            if (valueSize > 15) {
                Logger.log(0, true, TAG, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
                return -3;
            } else {
                tempData = new byte[valueSize];                
            }
            for(int i = 0 ; i < presetValue.length(); i++) {
            	char tempChar = presetValue.charAt(i);
                if ((tempChar >= 0x00) && (tempChar <= 0x7F)) {
                    //It is available
                    tempData[i] = (byte)tempChar;
                } else {
                    Logger.log(0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)");
                    return -3;
                }
            }
        }
        
        if (!isSerialReady())
            return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

        if (!isSDConnected())
            return -5;

        int ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSdArrayCmd(presetCode, tempData);
			else
				ret = -36;
			break;
		case 2:
			ret = processSdArrayCmdE710(presetCode, tempData);
			break;
		default:
			return -1;
		}

        if (ret == 255)
            ret = -36;
	    
		return ret;
	}

	@Override
	public String SB_GetBarcodePresetValue(int presetType) {
		Logger.log(3, true, TAG, "SB_GetBarcodePresetValue");
		byte presetCode;
		switch(presetType) {
		case 0:
			presetCode = (byte) -71;
			break;
		case 1:
			presetCode = (byte) -69;
			break;
		case 2:
			presetCode = (byte) -67;
			break;
		case 3:
			presetCode = (byte) -65;
			break;
		default:
			Logger.log(0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return Integer.toString(-3);
		}

		if (!isSerialReady())
			return Integer.toString(-7);

		if (isCommandBlocked())
			return Integer.toString(-4);

		if (isCommandProcessing())
			return Integer.toString(-4);

		if (!isSDConnected())
			return Integer.toString(-5);

		String ret;
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104)) {
				ret = processSdStringCmd(presetCode);
				if (Integer.toString(255).equals(ret))
					ret = Integer.toString(-36);
			} else
				ret = Integer.toString(-36);
			break;
		case 2:
			ret = processSdStringCmdE710(presetCode);
			if (Integer.toString(255).equals(ret))
				ret = Integer.toString(-36);
			break;
		default:
			return null;
		}

	    return ret;
	}
	
	@Override
	public int BC_SetTriggerState(boolean enable) {
		Logger.log(3, true, TAG, "BC_SetTriggerState");

		// A level of 4 or less stops any running session before returning -12, so a session never
		// stays active on a refused call.
		if (getBatteryLevel() <= 4) {
			protocol.stopSession();
			return -12;
		}

		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		// the trigger is refused while the mode key is enabled outside software trigger mode
		if (isSDConnected()) {
			if(SD_GetTriggerMode() != 1) {
				if(SD_GetModeKeyEnableState() == 1)
					return -6;
			}
		}

		// A press or release the protocol rejects is reported as -35.
		return enable ?
				(protocol.barcodePressed() ? 0 : -35) :
				(protocol.barcodeReleased(false) ? 0 : -35);
	}

	@Override
	public int BC_PauseBarcode() {
		Logger.log(3, true, TAG, "BC_PauseBarcode");
		
		if (getBatteryLevel() <= 4) {
			protocol.stopSession();
			return -12;
		}
		
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;

		// A failed stop is reported as -34, distinct from -33 for a failed start.
		return protocol.stopSession() ?
				0 :
				-34;
	}

	@Override
	public int BC_ResumeBarcode() {
		Logger.log(3, true, TAG, "BC_ResumeBarcode");
		
		if (getBatteryLevel() <= 4) {
			protocol.stopSession();
			return -12;
		}
		
		if (!isSerialReady())
			return -7;

		if (isCommandBlocked())
			return -4;

		if (isCommandProcessing())
			return -4;
		
		int ret = protocol.startSession(null) ?
				0 :
				-33;
		
		// wait for 500ms
		if(ret == 0){
			TimeUtil.sleep(500L);
		}

		return ret;
	}
	
	@Override
	public void BC_ResumeBarcode(final BCResumeListener listener) {
		Logger.log(3, true, TAG, "BC_ResumeBarcode BCResumeListener");
		if (listener == null) {
			Logger.log(0, true, TAG, "BCResumeListener is null");
			return;
		}
		
		if (getBatteryLevel() <= 4) {
			protocol.stopSession();
			listener.onCompleted(-12);
			return;
		}

		if (!isSerialReady()) {
			listener.onCompleted(-7);
			return;
		}

		if (isCommandBlocked()) {
			listener.onCompleted(-4);
			return;
		}

		if (isCommandProcessing()) {
			listener.onCompleted(-4);
			return;
		}

		// On success onCompleted is not called here. The listener is handed to startSession, and
		// only a failed start is reported directly.
		int ret = protocol.startSession(listener) ?
				0 :
				-33;

		if(ret != 0) {
			listener.onCompleted(ret);
		}
	}

	/**
	 * Returns 0 while a barcode session exists, 1 when there is none or the battery is low, and 2
	 * when protocol is null. Unlike the other BC_ calls, this one guards protocol against null.
	 */
	@Override
	public int BC_GetBarcodeState() {
		Logger.log(3, true, TAG, "BC_GetBarcodeState");
		if (getBatteryLevel() <= 4) {
			if(protocol != null)
				protocol.stopSession();
			return 1;
		}
		if(protocol != null){
			if(protocol.barcodeSession != null)
				return 0;
		} else{
			return 2;
		}
		
		return 1;
	}

	@Override
	public int BC_SetBarcodeKeyFormat(int keyFormat) {
		Logger.log(3, true, TAG, "BC_SetBarcodeKeyFormat");
		if(keyFormat > 3 || keyFormat < 0){
			Logger.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
			return -3;
		}
		int PTTCode = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
		int ScanCode = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

		Logger.log(0, true, TAG, "BCKeyFormat = "+keyFormat);
		
		try{
			KeyMapperManager keyMapperManager = (KeyMapperManager)context.getSystemService("keymapper");
			if(keyMapperManager != null){
				try{
					// Case 0 removes both mappings. Case 1 sets both. Cases 2 and 3 each set one
					// mapping and remove the other. The cases are not in numeric order, so check
					// the number rather than the position when editing.
					switch(keyFormat){
					case 0:
						keyMapperManager.removeKeyMapSetting(PTTCode);
						keyMapperManager.removeKeyMapSetting(ScanCode);
						break;
					case 2:
						keyMapperManager.removeKeyMapSetting(PTTCode);
						keyMapperManager.setKeyMapping(ScanCode, PTTCode);
						break;
					case 1:
						keyMapperManager.setKeyMapping(PTTCode, ScanCode);
						keyMapperManager.setKeyMapping(ScanCode, PTTCode);
						break;
					case 3:
						keyMapperManager.setKeyMapping(PTTCode, ScanCode);
						keyMapperManager.removeKeyMapSetting(ScanCode);
						break;
					}
					return 0;
				} catch (NoSuchMethodError e) {
					Logger.log(0, true, TAG, "not supported API.");
					return -36;
				} catch (NoClassDefFoundError e) {
					Logger.log(0, true, TAG, "not supported Class.");
					return -36;
				} catch (NullPointerException e) {
					Logger.log(0, true, TAG, "NullPointerException");
					return -36;
				}
			} else
				return -36;
		} catch (NoClassDefFoundError e){
			Logger.log(0, true, TAG, "Can't find KeyMapper class");
			if (Build.VERSION.SDK_INT >= 23) {	// Marshmallow
				String DEVICE = Build.DEVICE;
				String PRODUCT = Build.PRODUCT;
				String MODEL = Build.MODEL;
				
				Intent intent = new Intent();
				intent.setAction("com.bluebird.action.key_custom.switch");
				intent.putExtra("mode", keyFormat);
				context.sendBroadcast(intent);
				
				// Fixed 20 ms pause after sending the broadcast, before returning.
				TimeUtil.sleep(20L);
				
				return 0;
				
			} else {
				try {
					ICustomService ics = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
					if(ics != null){
						try {
							ics.setBBProperty("persist.bluebird.key_custom", Integer.toString(keyFormat));
						} catch (RemoteException e2) {
							return -1;
						}
					} else
						return -1;
					return 0;
				} catch(Exception ex) {
					Logger.log(0, true, TAG, "This API is not supported in this device.");
					return -36;
				} catch (NoClassDefFoundError ex1) {
					Logger.log(0, true, TAG, "This API is not supported in this device.");
					return -36;
				}
			}
		}
	}
}
