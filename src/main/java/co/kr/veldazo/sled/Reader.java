/*
 * Exposes the reader API as one process-wide instance that turns RF_, SD_, SB_ and BC_ calls into
 * commands on a shared SerProtocol. Most calls run the same guards in order: an initialized
 * instance with a protocol (else -7), no pending or running command (else -4), and a sled that
 * answers connected (else -5). They then branch on protocol version 1 or 2, and any other version
 * gives -1 or an error string. Callers need getReader, then SD_Open to build the protocol, then
 * SD_Connect; SD_Close drops the protocol and the handler. Region changes first set a power cap
 * chosen from the region and the device serial.
 */
package co.kr.veldazo.sled;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.KeyEvent;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.bluebird.sled.SledManager;
import com.mypidion.custommanager.ICustomService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

public class Reader extends AbstractReader implements ISerialManager
{
    private static final String TAG = Reader.class.getSimpleName();
    /**
     * Trigger mode names indexed by mode number. BC_SetBarcodeTriggerMode sends modeNames[mode],
     * and BC_GetBarcodeTriggerMode maps a returned name back to its index, so the order of this
     * array defines the numbering 0 to 3 used by both methods.
     */
    private static final String[] modeNames = { "Level", "Pulse", "Edge", "Autostand" };

    /**
     * Second lock, taken inside the synchronized getReader while an existing instance is stopped
     * and rebound to a new context and handler.
     */
    private static final Object lock = new Object();
    /**
     * The single shared instance. It is created by the first getReader call that has both
     * arguments; later calls never replace it and only rebind it through reInit.
     */
    private static Reader instance = null;

    /**
     * Carries every device command. It is null until SD_Open and again after SD_Close;
     * isSerialPresent turns that null into -7 results from the guarded methods.
     */
    private SerProtocol protocol;
    private Context context;
    private Handler handler;
    /**
     * Set by SD_Open from its devKey through ClientIds.parseClientId.
     */
    private int clientId;

    /**
     * True only when the last constructor or reInit call received both a context and a handler.
     * isAvailable reports it, and every guarded call returns -7 while it is false.
     */
    private boolean initialized = false;
    /**
     * Despite its name, this caches the SD_GetVersion string that isVersionAtLeast reads. SD_Open,
     * SD_Close and reInit clear it, so the next version check queries the sled again.
     */
    private String hostSerialNumber;

    /**
     * Holds values saved by syncSettings(true). Most inventory starts create or reset it, and
     * RF_StopInventory restores from it on version 1 when needsRestore reports true.
     */
    private DeviceSettings stateHolder;
    /**
     * Used by the SB_ parameter methods to tell whether a parameter number is known, whether a
     * value suits it, and which bytes encode the parameter.
     */
    private ReaderWorker helper = new ReaderWorker();

    /**
     * Builds the instance. With a null context or handler it logs and leaves initialized false, so
     * every guarded call returns -7 until a later getReader call rebinds it with valid arguments.
     */
    private Reader(Context context, Handler handler)
    {
        Logger.log(3, true, TAG, "Reader");

        if ( context != null && handler != null )
        {
            this.context = context;
            this.handler = handler;
            initialized = true;
            hostSerialNumber = null;
            stateHolder = new DeviceSettings();
            return;
        }

        Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
        initialized = false;
    }

    /**
    ** getReader

       Returns the shared Reader instance. An existing instance is rebound to the
       given context and handler; a running inventory is stopped first.

    ** Return value (Reader)
       The shared instance, or null when context or handler is null.
    **/
    public static synchronized Reader getReader(Context context, Handler handler)
    {
        Logger.log(3, true, TAG, "getReader");

        if ( context != null && handler != null )
        {
            if ( instance == null )
            {
                instance = new Reader(context, handler);
            }
            else
            {
                // With the lock held, only protocol state 2 leads to RF_StopInventory before the
                // rebind; a protocol in any other state is rebound as it is.
                synchronized ( lock )
                {
                    if ( instance.protocol != null && instance.protocol.getState() == 2 )
                        instance.RF_StopInventory();

                    instance.reInit(context, handler);
                }
            }
            return instance;
        }

        Logger.log(0, true, TAG, "getReader argument Error");
        return null;
    }

    /**
     * Sets the enabled channel list for a region given by index. After the guards, a power cap is
     * applied for that region through the dispatch helper that matches the protocol version and
     * device type. Any nonzero cap result becomes -1 and no channel write happens. Version 2 then
     * writes with setRegSetting and version 1 with setChannelTable, both under id 65; other
     * versions give -16.
     */
    @Override
    public int RF_SetEnableChannels(int kind, String[] channelsNames)
    {
    	Logger.log(3, true, TAG, "RF_SetEnableChannels");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;

            // Type 1 from getTypeInternal checks the region against the host serial number. Any
            // other type checks it against the sled serial read with string command 9 of the E710
            // wrapper.
            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = dispatchByHostSerial(kind);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = dispatchBySdStringE710(kind);
            }

            // A refused serial check and a failed cap write both stop the channel write, including
            // the -4 or -5 codes from setRfPowerLimit's own guards.
            if (ret != 0) return -1;

            return protocol.setRegSetting(65, kind, channelsNames);
        }

        if ( protoVer != 1 )
            return -16;

        int ret = dispatchBySdString(kind);
        if ( ret != 0 )
            return -1;

        return protocol.setChannelTable(65, kind, channelsNames);
    }

    /**
     ** setEnableChannels

        Sets the enabled UHF channels of a country region

     ** Return value (int)
        Error or result value

     ** Param (String) , (String[])
        country - name of the country region
        channelsNames - names of the channels to enable
     **
     */
    @Override
    public int RF_SetEnableChannels( String country, String[] channelsNames )
    {
    	// Same flow as the index overload. The only difference is that the region index is first
    	// looked up from the country name with protocol.getRegionIndex.
    	Logger.log(3, true, TAG, "RF_SetEnableChannels");

        int value;
        if ( !isSerialReady() )
            return -7;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;
        // The country name is resolved to an index before the protocol version is read. That one
        // index feeds both the power-cap dispatch and the channel write.
        value = protocol.getRegionIndex(country);

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;

            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = dispatchByHostSerial(value);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = dispatchBySdStringE710(value);
            }

            if (ret != 0) return -1;
            return protocol.setRegSetting(65, value, channelsNames);
        }

        if ( protoVer != 1 )
            return -16;

        int ret = dispatchBySdString(value);
        if ( ret != 0 )
            return -1;

        return protocol.setChannelTable(65, value, channelsNames);
    }

    /**
    ** setRegionISO

       Sets UHF country region to a desired region
       The power limitation of the region is applied before the region is set.

    ** Return value (Int)
       Error or result value

    ** Param (String)
       country - name of the country region (region index 0 ~ 38)
    **/

    @Override
    public int RF_SetRegionISO( String country )
    {
    	// Sets the region by country name. The power cap for the region is written first, and the
    	// region index follows only when the cap succeeded.
    	Logger.log(3, true, TAG, "RF_SetRegionISO");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        // The connection check is last because isSDConnected itself sends sled command 8. The busy
        // checks before it keep that query from being sent while another command is pending or
        // running.
        if ( !isSDConnected() )
            return -5;

        int value = protocol.getRegionIndex(country);
        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;
            // The 0 to 38 check comes before the power cap, so a name that maps outside the range
            // returns -3 without any device write.
            if ( value > 38 || value < 0 ) {
                Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
                return -3;
            }
            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = dispatchByHostSerial(value);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = dispatchBySdStringE710(value);
            }
            if (ret != 0) return -1;
            // The index goes to OEM setting 11 as decimal text; for index 7 the value written is
            // "7". Version 1 writes the same id through setOemSetting2.
            return protocol.setOemSetting(11, Integer.toString(value));
        }

        if ( protoVer != 1 )
            return -16;

        if ( value > 38 || value < 0 )
        {
            Logger.log( 0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER" );
            return -3;
        }

        int ret = dispatchBySdString(value);
        if ( ret != 0 )
            return -1;

        return protocol.setOemSetting2(11, Integer.toString(value));
    }

    /**
    **  checkRegionISO

       Checks whether the current UHF country region is the given region

    ** Return value (boolean)
       Result value.

    * Parameter (String)
       country - name of the country region to check
    **/
    @Override
    public boolean RF_checkRegionISO(String country)
    {
    	// Reports whether OEM setting 11 already holds the index of the named country. A name that
    	// maps outside 0 to 38 gives false before any device read.
    	Logger.log(3, true, TAG, "RF_checkRegionISO");

        int value = protocol.getRegionIndex(country);
        if ( value > 38 || value < 0 )
        {
            Logger.log( 0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER" );
            return false;
        }

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
        {
            int regionId = protocol.getOemSetting(11);
            return value == regionId ? true : false;
        }

        if ( protoVer != 1 )
            return false;

        int regionId = protocol.getOemSetting2(11);
        return value == regionId ? true : false;
    }

    /**
    ** getEnableChannels

       Get UHF enable channels

    ** Return value (array of String)
       Result Value. (it can be 'null' when error occurrs)
    **/
    @Override
    public String[] RF_GetEnableChannels()
    {
    	Logger.log(3, true, TAG, "RF_GetEnableChannels");

        if ( !isSerialReady() )
            return null;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            String[] regEnableChannels = protocol.getRegEnableChannels();
            // drop a trailing "00" from channel names longer than four characters
            for (int i = 0; i < regEnableChannels.length; i++) {
                // Example: "917500" has six characters and ends in "00", so it becomes "9175". A
                // four-character name such as "9175" is left alone. The array returned by the
                // protocol is changed in place and then returned.
                if (regEnableChannels[i].length() > 4 && regEnableChannels[i].endsWith("00"))
                    regEnableChannels[i] = regEnableChannels[i].substring(0, 4);
            }
            return regEnableChannels;
        }

        if ( protoVer != 1 )
            return null;

        return protocol.getChannelNames();
    }

    /**
    ** getDefaultChannels

        Get UHF default channels

    **Return value (array of String)
        Result Value. (it can be 'null' when error occurrs or the region doesn't match the device)
    **/
    @Override
    public String[] RF_GetDefaultChannels()
    {
    	// Returns the default channel list for the region stored in OEM setting 11, or null when
    	// the device serial does not permit that region's class. The stored index is mapped to a
    	// class with toCmdCategoryAlt on version 2 and toCmdCategory on version 1, then checked
    	// with the region checker for the device type.
    	Logger.log(3, true, TAG, "RF_GetDefaultChannels");

        if ( !isSerialReady() )
            return null;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int regionId = protocol.getOemSetting(11);
            int curReg = protocol.toCmdCategoryAlt(regionId);
            if(getTypeInternal()==1) {
                // A null host serial skips the check, and the defaults are returned unchecked.
                String hostSerialNumber = SD_GetHostSerialNumber();
                if( hostSerialNumber != null && !checkHf550xRegion(curReg, hostSerialNumber))
                    return null;
            } else {
                // The string wrapper returns "Error" rather than null on a failed read.
                // checkRfr901Region finds no marker in that text, so the defaults come back as
                // null.
                String deviceInfo = processSdStringCmdE710((byte) 0x09);
                if(deviceInfo != null && !checkRfr901Region(curReg, deviceInfo)) return null;
            }
            return protocol.getRegDefaultChannels();
        }

        if ( protoVer != 1 )
            return null;

        int regionId = protocol.getOemSetting2(11);
        int curReg = protocol.toCmdCategory(regionId);
        // On version 1, checkRfr900Region allows any text that lacks its base model marker,
        // including an "Error" reply, so the region channels are still returned.
        String deviceInfo = processSdStringCmd((byte) 0x09);
        if(deviceInfo != null && !checkRfr900Region(curReg, deviceInfo)) return null;
        return protocol.getRegionChannels(regionId);
    }

    /**
    ** getDutyCycle

        Returns Duty cycle

    ** Return value (Int)
        Duty cycle (when error occured , it return value is -1 )
    **/
    @Override
    public int RF_GetDutyCycle()
    {
    	// Reads setting 52. Version 2 returns the register value directly, and version 1 parses
    	// the text reply, mapping an empty reply to -1.
    	Logger.log(3, true, TAG, "RF_GetDutyCycle");

        if ( !isSerialReady() )
            return -7;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return protocol.getRegSetting(52);

        if ( protoVer != 1 )
            return -1;

        String result = protocol.getSetting2( 52 );
        if ( "".equals( result ) )
            return -1;

        int value = ByteUtil.parseValue( result );
        return value;
    }

    /**
    ** setDutyCycle

        Sets duty cycle time

    ** Return value (Int)
        Result Value

    ** Param (int)
        duty cycle range (0 - 1000) (Millisecond)
    **/
    @Override
    public int RF_SetDutyCycle( int millisecond )
    {
    	Logger.log(3, true, TAG, "RF_SetDutyCycle");

        // The range is checked before any readiness check, so 1001 returns -3 even with no sled.
        // Both 0 and 1000 are accepted.
        if ( millisecond > 1000 || millisecond < 0 )
        {
            Logger.log( 0, true, TAG, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond" );
            return -3;
        }

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            // Version 2 passes null for the three trailing fields of the register write, while
            // version 1 sends the plain setting text.
            return protocol.setRegSetting(52, Integer.toString( millisecond ), null, null, null);
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.setSetting2( 52, Integer.toString(millisecond) );
    }

    /**
    ** getAccessTimeout

        Returns Access Timeout value

    ** Return value (Int)
        Access Timeout value(when error occured , it returns -1 )
    **/
    @Override
    public int RF_GetAccessTimeout()
    {
    	// Reads setting 51 the same way RF_GetDutyCycle reads setting 52, but behind the full
    	// guard chain.
    	Logger.log(3, true, TAG, "RF_GetAccessTimeout");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();
        int value;

        if ( protoVer == 2 ) {
            value = protocol.getRegSetting(51);
        }
        else if ( protoVer == 1 ) {
            String result = protocol.getSetting2( 51 );
            if ( "".equals( result ) )
                return -1;
            value = ByteUtil.parseValue( result );
        }
        else {
            return -1;
        }

        return value;
    }

    /**
    ** setAccessTimeout

        Sets the target tag's RFID Access timeout.

    ** Return value (Int)
        Result Value

    ** Param (Int)
        Timeout  :  100 ~ 10000  (Millisecond)
    **/
    @Override
    public int RF_SetAccessTimeout( int timeout )
    {
    	// Accepts 100 to 10000 ms inclusive. Both 99 and 10001 return -3 before the device is
    	// touched.
    	Logger.log(3, true, TAG, "RF_SetAccessTimeout");

        if ( timeout > 10000 || timeout < 100 )
        {
            Logger.log( 0, true, TAG, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds" );
            return -3;
        }

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return protocol.setRegSetting(51, Integer.toString( timeout ), null, null, null);
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.setSetting2( 51, Integer.toString( timeout ) );
    }

    /**
    ** getINVTimeout

        Gets the target tag's Inventory timeout.

    ** Return value (Int)
        Inventory Timeout value(when error occured , it returns -1 )
    **/
    @Override
    public int RF_GetINVTimeout()
    {
    	// Setting 50 is read as text on both versions, through getSetting or getSetting2, then
    	// parsed. An empty reply gives -1.
    	Logger.log(3, true, TAG, "RF_GetINVTimeout");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            String result = protocol.getSetting( 50 );
            if ("".equals(result))
                return -1;

            return ByteUtil.parseValue( result );
        }

        if ( protoVer != 1 )
            return -1;

        String result = protocol.getSetting2( 50 );
        if ( "".equals( result ) )
            return -1;

        return ByteUtil.parseValue( result );
    }

    /**
    ** setINVTimeout

        Sets Inventory timeout value

    ** Return value (Int)
        Result value

    ** Param (Int)
        Timeout  :  6000 ~ 600000  (Millisecond)
    **/
    @Override
    public int RF_SetINVTimeout(int timeout)
    {
    	Logger.log(3, true, TAG, "RF_SetINVTimeout");

        // Accepts 6000 to 600000 ms inclusive. For 30000, the text "30000" is written to setting
        // 50; version 2 uses setSetting rather than a register write.
        if ( timeout > 600000 || timeout < 6000 )
        {
            Logger.log( 0, true, TAG, "RFINVTimeout range = 6000 ~ 600000 milliseconds" );
            return -3;
        }

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return protocol.setSetting(50, Integer.toString(timeout));
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.setSetting2( 50, Integer.toString(timeout) );
    }

    /**
    ** getRadioPowerState

        Get RF Power

    ** Return value (Int)
        Power level value as stored by the device
    **/
    @Override
    public int RF_GetRadioPowerState()
    {
    	// Returns register 31 as the protocol reads it. No scaling is undone here, in contrast
    	// with the multiplication in RF_SetRadioPowerState.
    	Logger.log(3, true, TAG, "RF_GetRadioPowerState");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return protocol.getRegSetting( 31 );
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 31 );
    }

    /**
    ** setRadioPowerState

        Set RF Power

    ** Return value (int)
        Result Value.

    ** Param (Int)
            Power  :   5 ~ 30 dBm
    **/
    @Override
    public int RF_SetRadioPowerState(int power)
    {
    	Logger.log(3, true, TAG, "RF_SetRadioPowerState");

        // Power is validated in dBm, 5 to 30, before any guard runs.
        if ((power > 30 || power < 5)) {
            Logger.log(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            // Version 2 scales by 100 and version 1 by 10, so 20 dBm is sent as "2000" or "200".
            // The last field is fixed at "0" in both cases.
            int value = power * 100;
            return protocol.setRegSetting(31, Integer.toString(value), null, null, "0");
        }

        if ( protoVer != 1 )
            return -1;

        int value = power * 10;
        return protocol.setRegSetting2( 31, Integer.toString(value), null, null, "0" );
    }

        /**
           getLBTSValue

             Get the LBT(Listen Before Talk)

           **Return value (Int)
             Result Value.
        **/
        @Override
        public int RF_GetLBTSValue() {
        	// Reads OEM setting 68 on either version; any other version gives -1.
        	Logger.log(3, true, TAG, "RF_GetLBTSValue");

            if(!isSerialReady())        return -7;
            if(isCommandBlocked())        return -4;
            if(isCommandProcessing()) return -4;
            if(!isSDConnected())        return -5;

            int protoVer = protocol.getProtocolVersion();

            if (protoVer == 2) return protocol.getOemSetting(68);
            else if (protoVer == 1) return protocol.getOemSetting2(68);
            else return -1;
        }

        /**
           setLBTValue

             Set the LBT(Listen Before Talk)

           **Return value (Int)
             Result Value

           **Parameter (Int)
             value : 0, 1 or 3
        **/
        @Override
        public int RF_SetLBTValue(int value) {
        	Logger.log(3, true, TAG, "RF_SetLBTValue");

            // Only 0, 1 and 3 pass. A value of 2 is rejected with -3 before any device access.
            if(value != 0 && value != 1 && value != 3)
            {
                Logger.log(0, true, TAG, "LBT value = 0 or 1 or 3 ");
                return -3;
            }

            if(!isSerialReady())        return -7;
            if(isCommandBlocked())        return -4;
            if(isCommandProcessing()) return -4;
            if(!isSDConnected())        return -5;

            int protoVer = protocol.getProtocolVersion();

            if (protoVer == 2) return protocol.setOemSetting(68, Integer.toString(value));
            else if (protoVer == 1) return protocol.setOemSetting2(68, Integer.toString(value));
            else return -1;
        }

    @Override
    public int RF_GetDYNRFMode()
    {
    	// The dynamic-mode family, registers 69 to 72 and the DYN profile updates, is handled only
    	// on protocol version 1. Version 2 returns -36 after the guards.
    	Logger.log(3, true, TAG, "RF_GetDYNRFMode");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 69 );
    }

    @Override
    public int RF_SetDYNRFMode(int mode)
    {
    	Logger.log(3, true, TAG, "RF_SetDYNRFMode");

        // Only 0 and 1 are accepted; the value is written as text to register 69 on version 1.
        if ( mode > 1 || mode < 0 )
        {
            Logger.log( 0, true, TAG, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE" );
            return -3;
        }

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.setRegSetting2( 69, Integer.toString(mode), null, null, "0" );
    }

    @Override
    public int RF_GetDYNStartQ()
    {
    	Logger.log(3, true, TAG, "RF_GetDYNStartQ");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 70 );
    }

    @Override
    public int RF_SetDYNStartQ(int startQ)
    {
    	// startQ is written as decimal text to register 70 on version 1 with the last field "0".
    	Logger.log(3, true, TAG, "RF_SetDYNStartQ");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.setRegSetting2( 70, Integer.toString(startQ), null, null, "0" );
    }

    @Override
    public int RF_GetDYNModeSquence()
    {
    	Logger.log(3, true, TAG, "RF_GetDYNModeSquence");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 71 );
    }

    @Override
    public int RF_SetDYNModeSquence(int _sequence)
    {
    	// The sequence value is written as decimal text to register 71 on version 1.
    	Logger.log(3, true, TAG, "RF_SetDYNModeSquence");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.setRegSetting2( 71, Integer.toString(_sequence), null, null, "0" );
    }

    @Override
    public int RF_GetDYNModeMinMaxMode()
    {
    	Logger.log(3, true, TAG, "RF_GetDYNModeMinMaxMode");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 72 );
    }

    @Override
    public int RF_SetDYNModeMinMaxMode(int _minMaxMode)
    {
    	// The value is written as decimal text to register 72 on version 1.
    	Logger.log(3, true, TAG, "RF_SetDYNModeMinMaxMode");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.setRegSetting2( 72, Integer.toString(_minMaxMode), null, null, "0" );
    }

    @Override
    public int RF_UpdateDYNProfile(String _filePath)
    {
    	Logger.log(3, true, TAG, "RF_UpdateDYNProfile");

        // A null path returns -3 before any readiness check. On version 1 the update starts
        // through startDynProfileUpdateFromFile, and its start code is returned.
        if ( _filePath == null )
            return -3;

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
           return -4;

        if ( isCommandProcessing() )
           return -4;

        if ( !isSDConnected() )
           return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return -36;
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.startDynProfileUpdateFromFile(_filePath);
    }

    @Override
    public int RF_UpdateDYNProfile()
    {
    	// This variant takes no path and starts the update through startDynProfileUpdate on
    	// version 1 only.
    	Logger.log(3, true, TAG, "RF_UpdateDYNProfile");

        if ( !isSerialReady() )
            return -7;

        if ( isCommandBlocked() )
           return -4;

        if ( isCommandProcessing() )
           return -4;

        if ( !isSDConnected() )
           return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 )
            return -36;

        if ( protoVer != 1 )
            return -1;

        return protocol.startDynProfileUpdate();
    }

    /** Get UHF mode setting value
    **
    ** Return value (int)
    **     RF mode (DSB_ASK_1 = 0, DSB_ASK_2 = 1, PR_ASK = 2, DSB_ASK_3 = 3, AUTO_SET = 4) or error value
    **/
    @Override
    public int RF_GetRFMode()
    {
    	// Version 2 stores the mode as an escape value in OEM setting 24 and translates it back to
    	// the public numbering. Version 1 stores the public number directly and returns it
    	// unchanged.
    	Logger.log(3, true, TAG, "RF_GetRFMode");

        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        int mode;
        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int escapeValue = protocol.getOemSetting(24);

            // This is the inverse of the table in RF_SetRFMode: 13 gives 0, 5 gives 1, 7 gives 2,
            // 11 gives 3 and 255 gives 4. Any other stored value gives -1.
            switch (escapeValue) {
                case 5:
                    mode = 1;
                    break;
                case 7:
                    mode = 2;
                    break;
                case 11:
                    mode = 3;
                    break;
                case 13:
                    mode = 0;
                    break;
                case 255:
                    mode = 4;
                    break;

                default:
                    mode = -1;
            }

            return mode;
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.getOemSetting2( 24 );
    }



    /** Set UHF mode setting value
     **
     ** Return value (int)
     **     Error or result value
     *
     ** Param ( Field of RFMode )
     *     DSB_ASK_1 = 0            DSB ASK 1
     *     DSB_ASK_2 = 1            DSB ASK 2
     *     PR_ASK     = 2           PR-ASK
     *     DSB_ASK_3 = 3            DSB ASK 3
     *     AUTO_SET   = 4           AutoSet
     *
     *     AUTO_SET needs RFID firmware version 205230904 or later; otherwise DSB ASK 2 is set.
     **/
    @Override
    public int RF_SetRFMode(int mode) {
        Logger.log( 3, true, TAG, "RF_SetRFMode" );

        // Starts at 5, the escape value for mode 1. An auto-set request on firmware that is too
        // old therefore falls back to mode 1.
        int value = 5;

        if ( !isSerialReady() )
            return -7;


        if ( isCommandBlocked() )
            return -4;
        
        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            // Version 2 accepts 0 to 4 and version 1 only 0 to 3. Here the range checks run after
            // the guards and the connection query.
            if (mode > 4 || mode < 0) {
                Logger.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                return -3;
            }

            // A hot-swap state reported by the protocol refuses the change with -37 before
            // anything is written.
            if (checkHotswapState()) return -37;

            switch (mode) {
                case 0:
                    value = 13;
                    break;

                case 1:
                    value = 5;
                    break;

                case 2:
                    value = 7;
                    break;

                case 3:
                    value = 11;
                    break;

                case 4:
                    // Auto-set reads the RFID firmware number from register 22 and needs at least
                    // 205230904. A reading of 205230903 leaves value at 5, so RF_GetRFMode later
                    // returns 1.
                    String rfidFw = Integer.toString(protocol.getRegSetting(22));
                    Logger.log(3, true, TAG, "RF mode is selected Autoset, RFID version = " + rfidFw);

                    int val = ByteUtil.parseValue(rfidFw);
                    if ( val >= 205230904 ) {
                        value = 255;
                    } else {
                        Logger.log(3, true, TAG, rfidFw + " version is not supported");
                    }

                    break;
            }

            return protocol.setOemSetting(24, Integer.toString(value));
        }

        if ( protoVer != 1 )
            return -1;

        if ( mode > 3 || mode < 0 ) {
            Logger.log( 0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.DSB_ASK_2" );
            return -3;
        }

        // Version 1 skips the write and returns 0 when OEM setting 24 already equals the requested
        // mode.
        int currRFMode = protocol.getOemSetting2(24);
        if(currRFMode == mode) return 0;

        return protocol.setOemSetting2( 24, Integer.toString(mode) );
    }

    /**
       getSingulationControl

         Get the Singulation value

       **Return value (Int)
         Result Value
    **/
    @Override
    public int RF_GetSingulationControl()
    {
    	// Returns register 33 on either version. The lower and upper bounds are read from
    	// registers 26 and 28 by the two getters below.
    	Logger.log(3, true, TAG, "RF_GetSingulationControl");

        if ( !isSerialReady() )            return -7;
        if ( isCommandBlocked() )       return -4;
        if ( isCommandProcessing() )     return -4;
        if ( !isSDConnected() )            return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return protocol.getRegSetting( 33 );
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 33 );
    }

    /**
    ** getMinSingulationControl
     *
        Get the minimum Singulation value.

    ** Return value (Int)
        Result Value
    **/
    @Override
    public int RF_GetMinSingulationControl()
    {
    	Logger.log(3, true, TAG, "RF_GetMinSingulationControl");

        if ( !isSerialReady() )             return -7;
        if ( isCommandBlocked() )        return -4;
        if ( isCommandProcessing() )      return -4;
        if ( !isSDConnected() )             return -5;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            return protocol.getRegSetting( 26 );
        }

        if ( protoVer != 1 )
            return -1;

        return protocol.getRegSetting2( 26 );
    }


    @Override
    public int RF_GetMaxSingulationControl() {

        Logger.log(3, true, TAG, "RF_GetMaxSingulationControl");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Register 28, the upper bound also written as the fourth field of
        // RF_SetSingulationControl on version 1.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(28);
            case 2:
                return protocol.getRegSetting(28);
        }
        return -1;
    }

    @Override
    public int RF_SetSingulationControl(int q, int min, int max) {

        Logger.log(3, true, TAG, "RF_SetSingulationQ");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // On version 1 a max of 0 stands for 15, so (q 4, min 0, max 0) becomes (4, 0, 15)
                // and passes. Every value must lie in 0 to 15, with min at most q and q at most
                // max.
                if (max == 0){
                    max = 15;
                }
                if(q < min || q > max || q < 0 || q > 15 || min > max || min > 15 || min < 0 || max > 15 || max < 0) {
                    Logger.log(0, true, TAG,
                             "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                    return -3;
                }
                return protocol
                        .setRegSetting2(33, Integer.toString(q), Integer.toString(min), Integer.toString(max), "0");

            case 2:

                // Version 2 ignores min and max and always writes q with fixed bounds "0" and
                // "15".
                if(q < 0 || q > 15)
                {
                    Logger.log(0, true, TAG,
                             "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                    return -3;
                }
                else return protocol.setRegSetting(33, Integer.toString(q), "0", "15", "0");
        }
        return -1;
    }

    @Override
    public int RF_ResetConfigToFactoryDefaults() {

        Logger.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Returns 0 from the first default reset that reports success and -1 otherwise. Version 2
        // uses only applyDefaultSettings.
        switch (protocol.getProtocolVersion()) {
            case 1:
                if (protocol.setSettingsDefault()) return 0;
                // falls through to the common default reset
            case 2:
                if (protocol.applyDefaultSettings()) return 0;
                break;
        }
        return -1;
    }

    @Override
    public int RF_GetRegion() {

        Logger.log(3, true, TAG, "RF_GetRegion");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // OEM setting 11 holds the region index, the same value that RF_SetRegion and
        // RF_SetRegionISO write.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getOemSetting2(11);
            case 2:
                return protocol.getOemSetting(11);
        }

        return -1;
    }

    @Override
    public int RF_SetRegion(int region) {

        Logger.log(3, true, TAG, "RF_SetRegion");
        // Index form of RF_SetRegionISO. Here the 0 to 38 check runs before any guard, so 39
        // returns -3 even with no sled.
        if (region > 38 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Version 1 always checks the sled serial with dispatchBySdString; it has no
                // device-type branch.
                if (dispatchBySdString(region) != 0) {
                    return -1;
                }
                return protocol.setOemSetting2(11, Integer.toString(region));

            case 2:
                int errOffset;
                if (getTypeInternal() == 1) {
                    Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                    errOffset = dispatchByHostSerial(region);

                } else {
                    Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                    errOffset = dispatchBySdStringE710(region);

                }
                // OEM setting 11 is written only after the serial check and the power cap both
                // succeeded.
                if (errOffset != 0) return -1;
                return protocol.setOemSetting(11, Integer.toString(region));
        }

        return -1;
    }

    /**
     * 시리얼 정보를 통해 RF Region을 판단하는 함수입니다.
     * 
     * @return region 정보를 포함하는 문자열(RFRegion:{name}={value};)
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {

        // Derives the permitted regions from model markers in a serial. The sled serial is used on
        // version 1 and on version 2 devices other than type 1; version 2 type-1 devices use the
        // host serial. The result reads RFRegion: followed by NAME=index; pairs, with indexes that
        // RF_SetRegion accepts. Guard failures come back as numeric codes in text.
        Logger.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        String region = null;
        switch (protocol.getProtocolVersion()) {
            case 1:

                // The marker tests are ordered. The China branch nests the Chile test because a
                // serial with the longer Chile marker also contains the China marker, so a flat
                // chain would never reach Chile.
                region = processSdStringCmd((byte) 0x09);
                if (region.contains("RFR900J1") || region.contains("RFR900SJ1") || region.contains("RFR971J1")
                        || region.contains("RFR971SJ1")) return "RFRegion:JAPAN_1=13;";
                else if (region.contains("RFR900J2") || region.contains("RFR900SJ2") || region.contains("RFR971J2")
                        || region.contains("RFR971SJ2")) return "RFRegion:JAPAN_2=14;";
                else if (region.contains("RFR900W") || region.contains("RFR900SW") || region.contains("RFR971W")
                        || region.contains("RFR971SW")) return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                else if (region.contains("RFR900C") || region.contains("RFR900SC") || region.contains("RFR971C")
                        || region.contains("RFR971SC")) {
                    if (region.contains("RFR900CL") || region.contains("RFR900SCL")) return "RFRegion:CHILE=32;";
                    return "RFRegion:CHINA=7;";
                } else if (region.contains("RFR900DZ") || region.contains("RFR900SDZ") || region.contains("RFR971DZ")
                        || region.contains("RFR971SDZ")) return "RFRegion:ALGERIA=30;";
                else if (region.contains("RFR900MA") || region.contains("RFR900SMA") || region.contains("RFR971MA")
                        || region.contains("RFR971SMA")) return "RFRegion:MOROCCO=17;";
                else if (region.contains("RFR900EG") || region.contains("RFR900SEG") || region.contains("RFR971EG")
                        || region.contains("RFR971SEG")) return "RFRegion:EGYPT=31;";
                else if (region.contains("RFR900IL") || region.contains("RFR900SIL") || region.contains("RFR971IL")
                        || region.contains("RFR971SIL")) return "RFRegion:ISRAEL=12;";
                else if (region.contains("RFR900N") || region.contains("RFR900SN") || region.contains("RFR971N")
                        || region.contains("RFR971SN"))
                    return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";
                else break;

            // On version 1, a serial with no matching marker breaks out to the UNKNOWN result. On
            // version 2, a serial with no match falls out of the switch to the same result.
            case 2:
                if (getTypeInternal() == 1) {

                    // Type 1 reads the host serial number rather than sending a sled command, so
                    // this branch depends on Build or HostSerialResolver output.
                    region = SD_GetHostSerialNumber();
                    if (region.contains("HF550XRJ1")) return "RFRegion:JAPAN_1=13;";
                    else if (region.contains("HF550XANLBJ2R") || region.contains("HF550XRJ2")) return "RFRegion:JAPAN_2=14;";
                    else if (region.contains("HF550XANLHWR") || region.contains("HF550XANLCR") || region.contains("HF550XRW"))
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    else if (region.contains("HF550XRC")) {
                        if (region.contains("RFR900CL") || region.contains("RFR900SCL")) return "RFRegion:CHILE=32;";
                        return "RFRegion:CHINA=7;";
                    } else if (region.contains("HF550XRDZ")) return "RFRegion:ALGERIA=30;";
                    else if (region.contains("HF550XRMA")) return "RFRegion:MOROCCO=17;";
                    else if (region.contains("HF550XREG")) return "RFRegion:EGYPT=31;";
                    else if (region.contains("HF550XRIL")) return "RFRegion:ISRAEL=12;";
                    else if (region.contains("HF550XANLHNR") || region.contains("HF550XRN"))
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";

                } else {
                    region = processSdStringCmdE710((byte) 0x09);
                    if (region.contains("RFR901J1") || region.contains("RFR901SJ1") || region.contains("RFR971J1") || region.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (region.contains("RFR901J2") || region.contains("RFR901SJ2") || region.contains("RFR971J2")
                            || region.contains("RFR971SJ2")) return "RFRegion:JAPAN_2=14;";
                    else if (region.contains("RFR901W") || region.contains("RFR901SW") || region.contains("RFR971W") || region.contains("RFR971SW"))
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    else if (region.contains("RFR901C") || region.contains("RFR901SC") || region.contains("RFR971C") || region.contains("RFR971SC"))
                        return "RFRegion:CHINA=7;";
                    else if (region.contains("RFR901DZ") || region.contains("RFR901SDZ") || region.contains("RFR971DZ") || region.contains("RFR971SDZ"))
                        return "RFRegion:ALGERIA=30;";
                    else if (region.contains("RFR901MA") || region.contains("RFR901SMA") || region.contains("RFR971MA") || region.contains("RFR971SMA"))
                        return "RFRegion:MOROCCO=17;";
                    else if (region.contains("RFR901EG") || region.contains("RFR901SEG") || region.contains("RFR971EG") || region.contains("RFR971SEG"))
                        return "RFRegion:EGYPT=31;";
                    else if (region.contains("RFR901IL") || region.contains("RFR901SIL") || region.contains("RFR971IL")
                            || region.contains("RFR971SIL")) return "RFRegion:ISRAEL=12;";
                    else if (region.contains("RFR901N") || region.contains("RFR901SN") || region.contains("RFR971N") || region.contains("RFR971SN"))
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";
                }
        }

        // Reached for a serial without a known marker, or for a protocol version other than 1 and
        // 2.
        return "RFRegion:UNKNOWN=-1;";
    }

    @Override
    public String RF_GetLibVersion() {

        Logger.log(3, true, TAG, "RF_GetLibVersion");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return "Error";
        }

        String version = null;
        // Setting 21 is returned as text. A protocol version other than 1 or 2 leaves version
        // null, and that null is returned.
        switch (protocol.getProtocolVersion()) {
            case 1:
                version = protocol.getSetting2(21);
                break;
            case 2:
                version = protocol.getSetting(21);
                break;
        }

        return version;
    }

    @Override
    public int RF_GetRssiTrackingState() {

        Logger.log(3, true, TAG, "RF_GetRssiTrackingState");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        String strv = null;

        switch (protocol.getProtocolVersion()) {
            case 1:
                strv = protocol.getSetting2(17);
                break;
            case 2:
                strv = protocol.getSetting(17);
                break;
        }
        // Null comes only from an unmatched protocol version. Both null and an empty reply map to
        // -1; other text goes through ByteUtil.toInt.
        if (strv == null || "".equals(strv)) {
            return -1;
        }

        return ByteUtil.toInt(strv);
    }

    @Override
    public int RF_SetRssiTrackingState(int onOff) {

        Logger.log(3, true, TAG, "RF_SetRssiTrackingState");
        // Only 0 and 1 are accepted, and they are written to setting 17.
        if (onOff < 0 || onOff > 1) {
            Logger.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setSetting2(17, Integer.toString(onOff));
            case 2:
                return protocol.setSetting(17, Integer.toString(onOff));
        }
        return -1;
    }

    @Override
    public int RF_GetSession() {
        // Only serial readiness is checked before setting 38 is read. Version 1 parses the text
        // reply and maps an empty reply to -1.
        Logger.log(3, true, TAG, "RF_GetSession");
        if (!isSerialReady()) {
            return -7;
        }

        switch (protocol.getProtocolVersion()) {
            case 1: {
                String strv = protocol.getSetting2(38);
                if ("".equals(strv)) {
                    return -1;
                }

                return ByteUtil.toInt(strv);
            }
            case 2:
                return protocol.getRegSetting(38);
        }
        return -1;
    }

    @Override
    public int RF_SetSession(int mode) {

        Logger.log(3, true, TAG, "RF_SetSession");
        // Sessions 0 to 3 are accepted. Version 2 writes register 38 with null trailing fields,
        // and version 1 writes the plain setting.
        if (mode > 3 || mode < 0) {
            Logger.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setSetting2(38, Integer.toString(mode));

            case 2:
                return protocol.setRegSetting(38, Integer.toString(mode), null, null, null);
        }
        return -1;
    }

    @Override
    public int RF_GetToggle() {

        Logger.log(3, true, TAG, "RF_GetToggle");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(40);
            case 2:
                return protocol.getRegSetting(40);
        }

        return -1;
    }

    @Override
    public int RF_SetToggle(int mode) {
        Logger.log(3, true, TAG, "RF_SetToggle");
        // Only 0 and 1 are accepted, written to register 40 with the last field "0".
        if (mode > 1 || mode < 0) {
            Logger.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSetting2(40, Integer.toString(mode), null, null, "0");
            case 2:
                return protocol.setRegSetting(40, Integer.toString(mode), null, null, "0");
        }
        return -1;
    }

    @Override
    public int RF_RemoveSelection() {

        Logger.log(3, true, TAG, "RF_RemoveSelection");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Writes "0" into the first, third and fourth fields of register 27, with the second left
        // null, on either version.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSetting2(27, "0", null, "0", "0");
            case 2:
                return protocol.setRegSetting(27, "0", null, "0", "0");
        }

        return -1;
    }

    @Override
    public int RF_SetSelection(SelectionCriterias criteria) {

        Logger.log(3, true, TAG, "RF_SetSelection");
        // One to eight criteria are required. A null object, or a count of 0 or 9, gives -3 before
        // the device is touched.
        if (criteria == null || criteria.getCriteria().size() < 1 || criteria.getCriteria().size() > 8) {
            Logger.log(0, true, TAG,
                     "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Criteria are written under id 37, while RF_GetSelection reads id 30.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSelSetting2(37, criteria);
            case 2:
                return protocol.setRegSelSetting(37, criteria);
        }

        return -1;
    }

    @Override
    public SelectionCriterias RF_GetSelection() {

        Logger.log(3, true, TAG, "RF_GetSelection");
        // Every guard failure, and any protocol version other than 1 and 2, yields null.
        if (!isSerialReady()) {
            return null;
        }
        if (isCommandBlocked()) {
            return null;
        }
        if (isCommandProcessing()) {
            return null;
        }
        if (!isSDConnected()) {
            return null;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSelSetting2(30);
            case 2:
                return protocol.getRegSelSetting(30);
        }

        return null;
    }

    @Override
    public int RF_ModuleReboot() {
        Logger.log(3, true, TAG, "RF_ModuleReboot");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Sent as a register read of id 36, and the code from that read is returned.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(36);
            case 2:
                return protocol.getRegSetting(36);
        }
        return -1;
    }

    @Override
    public int RF_GetInventorySessionTarget() {
        Logger.log(3, true, TAG, "RF_GetInventorySessionTarget");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Setting 25: version 1 parses the text reply, with an empty reply giving -1, and version
        // 2 reads the register.
        switch (protocol.getProtocolVersion()) {
            case 1: {
                String ret = protocol.getSetting2(25);
                if ("".equals(ret)) {
                    return -1;
                }

                return ByteUtil.toInt(ret);
            }
            case 2:
                return protocol.getRegSetting(25);
        }

        return -1;
    }

    @Override
    public int RF_GetDwelltime() {
        Logger.log(3, true, TAG, "RF_GetDwelltime");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(19);
            case 2:
                return protocol.getRegSetting(19);
        }
        return -1;
    }

    @Override
    public int RF_SetDwelltime(int time) {
        Logger.log(3, true, TAG, "RF_SetDwelltime");
        // Accepts 50 to 400 inclusive; the value is written to register 19 with the last field
        // "0".
        if (time > 400 || time < 50) {
            Logger.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSetting2(19, Integer.toString(time), null, null, "0");
            case 2:
                return protocol.setRegSetting(19, Integer.toString(time), null, null, "0");
        }

        return -1;
    }

    @Override
    public String RF_GetRFIDVersion() {
        Logger.log(3, true, TAG, "RF_GetRFIDVersion");
        if (!isSerialReady()) {
            return "Error";
        }
        if (isCommandBlocked()) {
            return "Error";
        }
        if (isCommandProcessing()) {
            return "Error";
        }
        if (!isSDConnected()) {
            return "Error";
        }

        // Register 22 as decimal text, the same firmware number that RF_SetRFMode compares for
        // auto-set. Guard failures give "Error".
        switch (protocol.getProtocolVersion()) {
            case 1:
                return Integer.toString(protocol.getRegSetting2(22));
            case 2:
                return Integer.toString(protocol.getRegSetting(22));
        }
        return "Error";
    }

    @Override
    public int RF_UpdateRFIDFirmware(String filePath) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (filePath == null) {
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }
        // The charge state must be exactly 1. Any other value, including a negative code from the
        // charge query, returns -14.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        // Version 1 starts the update with startIndyUpgradePath and version 2 with
        // startIndyUpdateE710Path. The start call's code is returned.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.startIndyUpgradePath(filePath);
            case 2:
                return protocol.startIndyUpdateE710Path(filePath);
        }

        return -1;
    }

	private int readerStatus;
	private ReaderWorker worker;

	@Override
	public int RF_UpdateRFIDFirmware(Uri uri)
	{
		Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
		// Same checks as the path form. The uri is handed to the protocol without being opened
		// here.
		if (uri == null || uri.toString() == null) {
			return -3;
		} else if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		} else if (SD_GetChargeState() != 1) {
			return -14;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				return protocol.startIndyUpgradeUri(uri);
			case 2:
				return protocol.startIndyUpdateE710Uri(uri);
			default: return -1;
		}
	}

	@Override
	public int RF_SetInventorySessionTarget(int target)
	{
		Logger.log(3, true, TAG, "RF_SetInventorySessionTarget");
		// Only targets 0 and 1 are accepted, written to id 25.
		if ((target > 1) || (target < 0)) {
			Logger.log(0, true, TAG, "RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
			return -3;
		}
		else if (!isSerialReady())
			return -7;
		else if (isCommandBlocked())
			return -4;
		else if (isCommandProcessing())
			return -4;
		else if (!isSDConnected())
			return -5;
		switch (this.protocol.getProtocolVersion())
		{
		case 1:
			return this.protocol.setSetting2(25, Integer.toString(target));
		case 2: return this.protocol.setRegSetting(25, Integer.toString(target), null, null, null);
		default: return -1;
		}
	}

	@Override
	public int RF_GetSelectionFlag()
	{
		Logger.log(3, true, TAG, "RF_GetSelectionFlag");
		if (!isSerialReady())
			return -7;
		else if (isCommandBlocked())
			return -4;
		else if (isCommandProcessing())
			return -4;
		else if (!isSDConnected())
			return -5;
		switch (this.protocol.getProtocolVersion())
		{
		case 1:
			// Id 39 is parsed from text on version 1, with an empty reply giving -1, and read as a
			// register on version 2.
			String str = this.protocol.getSetting2(39);
			if ("".equals(str)) {
				return -1;
			}
			return ByteUtil.toInt(str);
		case 2:
			return this.protocol.getRegSetting(39);
		default: return -1;
		}
	}

	@Override
	public int RF_SetSelectionFlag(int flag)
	{
		Logger.log(3, true, TAG, "RF_SetSelectionFlag");
		// Flags 1 to 3 are accepted; 0 and 4 are rejected with -3.
		if ((flag < 1) || (flag > 3)) {
			Logger.log(0, true, TAG, "RFSelectionFlag range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
			return -3;
		}
		else if (!isSerialReady())
			return -7;
		else if (isCommandBlocked())
			return -4;
		else if (isCommandProcessing())
			return -4;
		else if (!isSDConnected())
			return -5;
		switch (this.protocol.getProtocolVersion())
		{
		case 1:
			return this.protocol.setSetting2(39, Integer.toString(flag));
		case 2:
			return this.protocol.setRegSetting(39, Integer.toString(flag), null, null, null);
		default: return -1;
		}
	}

	@Override
	public int RF_PerformInventoryWithPhaseFreq(boolean paramBoolean1, boolean selection, boolean paramBoolean3)
	{
		// Starts an inventory with phase and frequency flags set. Beyond the usual guards, the
		// sled must be in RFID trigger mode (else -6) and its battery must read above 7 (else
		// -12). The settings holder is then prepared and selection enabled before the start call.
		Logger.log(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");
		if (!isSerialReady()) {
			return -7;
		}  else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		} else if (!isRFIDMode()) {
			return -6;
		}
		// Auto-calibration is cleared for this start. Of the start methods, only
		// RF_PerformInventory can set it to true.
		this.protocol.autoCal = false;

		switch (protocol.getProtocolVersion())
		{
		case 1:
			// Sled type 1 reads the battery from the protocol's charge property, while other sleds
			// are asked with command 1. A reading of 7 or less refuses the start with -12.
			if (protocol.getSledType() == 1)
			{
				if (protocol.getBatteryChargeProperty() <= 7)
					return -12;
			}
			else if (processSdCmd((byte) 1) <= 7) {
				return -12;
			}
			// The holder is created on first use and reset on later starts, as in the other plain
			// inventory starts.
			if (this.stateHolder == null)
				this.stateHolder = new DeviceSettings();
			else
				this.stateHolder.reset();

			// Selection is enabled for command id 18 before the start. A refusal ends the call
			// with -1, and no inventory starts.
			if (!protocol.enableSelectionForInventory(selection, 18)) {
				return -1;
			}
			// Version 1 also turns post-match off and starts with startInventoryWithFlags2. Its
			// last two flags are true here, while they are false in plain RF_PerformInventory.
			protocol.applyPostMatch(false);
			return protocol.startInventoryWithFlags2(paramBoolean1, paramBoolean3, false, false, true, true);

		case 2:
			if (protocol.getSledType() == 1)
			{
				if (protocol.getBatteryChargeProperty() <= 7)
					return -12;
			}
			else if (processSdCmdE710((byte) 1) <= 7) {
				return -12;
			}
			if (this.stateHolder == null)
				this.stateHolder = new DeviceSettings();
			else
				this.stateHolder.reset();

			if (!protocol.enableSelection(selection, 18)) {
				return -1;
			}
			// Version 2 calls enableFast(false) before starting with startInventoryWithFlags, and
			// a refusal returns -1.
			if (!protocol.enableFast(false)) {
				return -1;
			}
			return protocol.startInventoryWithFlags(paramBoolean1, paramBoolean3, false, false, true, true);
		}
		return -1;
	}

	@Override
	public int RF_PerformInventoryWithRssiLimitation(boolean paramBoolean1, boolean selection, boolean paramBoolean3, int rssiThreshold)
	{
		// Starts an inventory that passes rssiThreshold to the protocol. On both versions the
		// battery is read with sled command 1, without the sled-type branch the other starts use.
		Logger.log(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");
		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		} else if (!isRFIDMode()) {
			return -6;
		}

		protocol.autoCal = false;
		int version = protocol.getProtocolVersion();
		if (version != 1) {
			if (version != 2) {
				return -1;
			}
			if (processSdCmdE710((byte) 1) <= 7) {
				return -12;
			}

			if (this.stateHolder == null) {
				this.stateHolder = new DeviceSettings();
			} else {
				this.stateHolder.reset();
			}

			if (!protocol.enableSelection(selection, 18)) {
				return -1;
			}

			// Version 2 starts through startInventory with the threshold. Version 1 enables
			// selection with enableSelectionForInventory and starts with
			// startInventoryWithThreshold.
			return protocol.startInventory(paramBoolean1, paramBoolean3, rssiThreshold);
		}

		if (processSdCmd((byte) 1) <= 7) {
			return -12;
		}

		if (this.stateHolder == null) {
			this.stateHolder = new DeviceSettings();
		} else {
			this.stateHolder.reset();
		}

		if (!protocol.enableSelectionForInventory(selection, 18)) {
			return -1;
		}

		return protocol.startInventoryWithThreshold(paramBoolean1, paramBoolean3, rssiThreshold);
	}

	@Override
	public int RF_PerformInventory(final boolean paramBoolean1,
								   final boolean selection,
								   final boolean paramBoolean3)
	{
		// Shorthand for the four-argument form with auto-calibration off.
		Logger.log(3, true, TAG, "RF_PerformInventory");
		return RF_PerformInventory(paramBoolean1, selection, paramBoolean3, false);
	}

	@Override
	public int RF_PerformInventory(final boolean paramBoolean1,
								   final boolean selection,
								   boolean paramBoolean3,
								   final boolean isAutoCal)
	{
		// Plain inventory start. The four trailing start flags are all false, and the
		// auto-calibration flag comes from isAutoCal.
		Logger.log(3, true, TAG, "RF_PerformInventory 1");
		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		} else if (!isRFIDMode()) {
			return -6;
		}

		// The flag is stored on the protocol before the version branch, so a start that fails
		// later still leaves the new value in place.
		protocol.autoCal = isAutoCal;
		int version = protocol.getProtocolVersion();
		if (version != 1) {
			if (version != 2) {
				return -1;
			}
			if (protocol.getSledType() == 1) {
				if (protocol.getBatteryChargeProperty() <= 7) {
					return -12;
				}
			} else if (processSdCmdE710((byte) 1) <= 7) {
				return -12;
			}

			if (this.stateHolder == null) {
				this.stateHolder = new DeviceSettings();
			} else {
				this.stateHolder.reset();
			}

			if (!protocol.enableSelection(selection, 18)) {
				return -1;
			}

			if (!protocol.enableFast(false)) {
				return -1;
			}

			return protocol.startInventoryWithFlags(paramBoolean1, paramBoolean3, false, false, false, false);
		}

		if (protocol.getSledType() == 1) {
			if (protocol.getBatteryChargeProperty() <= 7) {
				return -12;
			}
		} else if (processSdCmd((byte) 1) <= 7) {
			return -12;
		}

		if (this.stateHolder == null) {
			this.stateHolder = new DeviceSettings();
		} else {
			this.stateHolder.reset();
		}

		if (!protocol.enableSelectionForInventory(selection, 18)) {
			return -1;
		}

		protocol.applyPostMatch(false);
		return protocol.startInventoryWithFlags2(paramBoolean1, paramBoolean3, false, false, false, false);
	}

    @Override
    public int RF_PerformInventoryWithLocating(boolean paramBoolean1, boolean selection, boolean paramBoolean3)
    {
        // Same sequence as RF_PerformInventory with auto-calibration off, except that the fourth
        // start flag is true on both versions.
        Logger.log(3, true, TAG, "RF_PerformInventoryWithLocating");
        if (!isSerialReady()) {
            return -7;
        } else if (isCommandBlocked()) {
            return -4;
        } else if (isCommandProcessing()) {
            return -4;
        } else if (!isSDConnected()) {
            return -5;
        } else if (!isRFIDMode()) {
            return -6;
        }
        this.protocol.autoCal = false;
        int version = protocol.getProtocolVersion();
        if (version != 1) {
            if (version != 2) {
                return -1;
            }
            if (protocol.getSledType() == 1) {
                if (protocol.getBatteryChargeProperty() <= 7) {
                    return -12;
                }
            }
            else if (processSdCmdE710((byte) 1) <= 7) {
                return -12;
            }
            if (this.stateHolder == null) {
                this.stateHolder = new DeviceSettings();
            }
            else
                this.stateHolder.reset();
            if (!protocol.enableSelection(selection, 18)) {
                return -1;
            }
            if (!protocol.enableFast(false))
                return -1;
            return protocol.startInventoryWithFlags(paramBoolean1, paramBoolean3, false, true, false, false);
        }
        if (protocol.getSledType() == 1) {
            if (protocol.getBatteryChargeProperty() <= 7) {
                return -12;
            }
        }
        else
        if (processSdCmd((byte) 1) <= 7) {
            return -12;
        }

        if (this.stateHolder == null) {
            this.stateHolder = new DeviceSettings();
        }
        else
            this.stateHolder.reset();
        if (!protocol.enableSelectionForInventory(selection, 18)) {
            return -1;
        }
        protocol.applyPostMatch(false);
        return protocol.startInventoryWithFlags2(paramBoolean1, paramBoolean3, false, true, false, false);

    }

	@Override
	public int RF_PerformInventoryForLocating(String epc)
	{
		// Locates one tag by EPC. The EPC must be hex text of even, non-zero length up to 64
		// characters. Each character counts as four bits, so a 24-character EPC builds a criterion
		// of 96 bits. The criterion is installed through RF_SetSelection, which runs the guard
		// chain again, and the start uses flags false, true, true, false, false, false.
		Logger.log(3, true, TAG, "RF_PerformInventoryForLocating");
		if ((epc != null) && (epc.length() != 0) && (epc.length() % 2 == 0) && (epc.length() <= 64))
		{
			if (!isSerialReady()) {
				return -7;
			} else if (isCommandBlocked()) {
				return -4;
			} else if (isCommandProcessing()) {
				return -4;
			} else if (!isSDConnected()) {
				return -5;
			} else if (!isRFIDMode()) {
				return -6;
			}

			protocol.autoCal = false;

			int version = protocol.getProtocolVersion();
			if (version != 1)
			{
				if (version != 2) {
					return -1;
				}
				if (protocol.getSledType() == 1)
				{
					if (protocol.getBatteryChargeProperty() <= 7) {
						return -12;
					}
				}
				else if (processSdCmdE710((byte) 1) <= 7) {
					return -12;
				}

				SelectionCriterias sel = new SelectionCriterias();
				// makeCriteria gets 0x01, the EPC, 0x04, the bit length and 0. A nonzero result is
				// logged as reason 2 and returned as -1.
				int r = sel.makeCriteria(0x01, epc, 0x04, epc.length() * 4, 0);
				if (r != 0) {
					Logger.log(0, true, TAG, "Error reason 2 = " + r);
					return -1;
				}

				// Any RF_SetSelection result other than 0, including its own -4 or -5 guard codes,
				// becomes -1.
				r = RF_SetSelection(sel);
				if (r != 0) {
					Logger.log(0, true, TAG, "Error reason 3 = " + r);
					return -1;
				}

				if (!protocol.enableSelection(true, 18)) {
					return -1;
				}

				if (!protocol.enableFast(false)) {
					return -1;
				}

				return protocol.startInventoryWithFlags(false, true, true, false, false, false);
			}

			if (protocol.getSledType() == 1) {
				if (protocol.getBatteryChargeProperty() <= 7) {
					return -12;
				}
			} else if (processSdCmd((byte)1) <= 7) {
				return -12;
			}

			// Version 1 first backs up and overrides several settings with syncSettings(true).
			// RF_StopInventory later restores them when the holder asks for a restore. A failed
			// backup ends the call with -1 before any selection is written.
			int reason = syncSettings(true);
			if (reason != 0) {
				Logger.log(0, true, TAG, "Error reason 1 = " + reason);
				return -1;
			}

			SelectionCriterias sel = new SelectionCriterias();
			int r = sel.makeCriteria(1, epc, 4, epc.length() * 4, 0);
			if (r != 0) {
				Logger.log(0, true, TAG, "Error reason 2 = " + r);
				return -1;
			}

			r = RF_SetSelection(sel);
			if (r != 0) {
				Logger.log(0, true, TAG, "Error reason 3 = " + r);
				return -1;
			}

			if (!protocol.enableSelectionForInventory(true, 18)) {
				return -1;
			}

			protocol.applyPostMatch(false);
			return protocol.startInventoryWithFlags2(false, true, true, false, false, false);
		}
		return -3;
	}

	@Override
	public int RF_PerformInventoryCustom(int memType, int wordPtr, int wordCnt, String password, boolean selection)
	{
		// Inventory that reads wordCnt words of memType from wordPtr, using password, for each tag
		// found. The memory type, 0 to 3, and the 8-character password are validated before any
		// device access.
		Logger.log(3, true, TAG, "RF_PerformInventoryCustom");

		if (checkMemType(memType) == -3) {
			return -3;
		} else if (checkAccessPassword(password) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		protocol.autoCal = false;

		int version = protocol.getProtocolVersion();
		if (version != 1) {
			if (version != 2) {
				return -1;
			}
			if (protocol.getSledType() == 1) {
				if (this.protocol.getBatteryChargeProperty() <= 7) {
					return -12;
				}
			} else {
				if (this.processSdCmdE710((byte) 1) <= 7) {
					return -12;
				}
			}
			if (this.stateHolder == null) {
				this.stateHolder = new DeviceSettings();
			} else {
				this.stateHolder.reset();
			}
			// Selection is enabled for command id 47. Version 2 then configures the custom read
			// with enableCustom before starting it, and either refusal returns -1.
			if (!this.protocol.enableSelection(selection, 47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			if (!this.protocol.enableCustom(memType, wordPtr, wordCnt, password)) {
				return -1;
			}
			return this.protocol.startInventoryCustomRead(memType, wordPtr, wordCnt, password);
		}
		else {
			if (protocol.getSledType() == 1) {
				if (protocol.getBatteryChargeProperty() <= 7) {
					return -12;
				}
			} else {

				if (processSdCmd((byte) 1) <= 7) {
					return -12;
				}
			}
			if (this.stateHolder == null) {
				this.stateHolder = new DeviceSettings();
			}
			else {
				this.stateHolder.reset();
			}
			// Version 1 enables selection through enableCustomSelection, turns post-match off and
			// starts with startCustomReadFast.
			if (!protocol.enableCustomSelection(selection, 47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			protocol.applyPostMatch(false);


			return protocol.startCustomReadFast(memType, wordPtr, wordCnt, password);
		}
	}

	@Override
	public int RF_StopInventory()
	{
		// Skips the busy and connection guards, so it can be sent while the protocol is in a
		// non-idle state. It needs only an initialized instance and a protocol, and returns -1
		// without them.
		Logger.log(3, true, TAG, "RF_StopInventory");

		if ((!isAvailable()) || (!isSerialPresent())) {
			return -1;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1) {
			int stat = protocol.stopInventory();

			// On version 1, a stop that returns 0 triggers the restore of settings saved by
			// RF_PerformInventoryForLocating. Only the stop status is returned, not the restore
			// result.
			if (stat == 0) {
				if ((this.stateHolder != null) && (this.stateHolder.needsRestore())) {
					syncSettings(false);
				}
			}
			return stat;
		} else if (version == 2) {
			// Version 2 stops through protocol.stop, with no settings restore.
			return protocol.stop();
		}
		return -1;
	}

	@Override
	public int RF_BlockWrite(int memType, int wordPtr, String data, String accessPassword)
	{
		Logger.log(3, true, TAG, "RF_BlockWrite");

		// Memory type 0 to 3 and an 8-character access password are checked before the device is
		// touched. No selection step precedes block writes.
		if (checkMemType(memType) == -3) {
			return -3;
		} else if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1) {
			// Version 1 uses the start-prefixed protocol call and version 2 the plain one. Both
			// return the protocol's code.
			return protocol.startBlockWrite(memType, wordPtr, data, accessPassword);
		} else if (version == 2) {
			return protocol.blockWrite(memType, wordPtr, data, accessPassword);
		}

		return -1;
	}

	@Override
	public int RF_BlockPermalock(int paramInt1, int paramInt2, int paramInt3, String accessPassword)
	{
		// Only the password is validated. The three int arguments are passed through, after a
		// fixed leading 3, on both versions.
		Logger.log(3, true, TAG, "RF_BlockPermalock");

		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}
		int version = protocol.getProtocolVersion();
		if (version == 1) {
			return protocol.startBlockPermaLock(3, paramInt1, paramInt2, paramInt3, accessPassword); } if (version == 2) {
			return protocol.blockPermaLock(3, paramInt1, paramInt2, paramInt3, accessPassword);
		}
		return -1;
	}

	@Override
	public int RF_BlockErase(int memType, int wordPtr, int wordCnt, String accessPassword)
	{
		// Same validation as RF_BlockWrite. The erase covers wordCnt words from wordPtr in
		// memType.
		Logger.log(3, true, TAG, "RF_BlockErase");

		if (checkMemType(memType) == -3) {
			return -3;
		} else if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}
		int version = protocol.getProtocolVersion();
		if (version == 1) {
			return protocol.startBlockErase(memType, wordPtr, wordCnt, accessPassword); } 
		if (version == 2) {
			return protocol.blockErase(memType, wordPtr, wordCnt, accessPassword);
		}
		return -1;
	}

	@Override
	public int RF_KILL(String killPassword, String accessPassword, boolean selection)
	{
		// Kill and access passwords must each be exactly 8 characters. Selection is enabled for
		// command id 10 before the kill, through enableSelectionMode on version 1 and
		// enableSelection on version 2.
		Logger.log(3, true, TAG, "RF_KILL");

		if (checkKillPassword(killPassword) == -3) {
			return -3;
		}else if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1)
		{
			if (!protocol.enableSelectionMode(selection, 10)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.startKill(killPassword, accessPassword);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 10)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.kill(killPassword, accessPassword);
		}

		return -1;
	}

	@Override
	public int RF_LOCK(String lockMask, String lockAction, String accessPassword, boolean selection)
	{
		// target and action get values in every version-2 branch before use. Version 1 passes the
		// mask and action text unchanged to startLock.
		Logger.log(3, true, TAG, "RF_LOCK");
		int target = 3;
		int action = 0;

		// Mask and action must each be exactly four characters, checked before the password and
		// the guards.
		if ((lockMask == null) || (lockMask.length() != 4))
		{
			Logger.log(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}

		if ((lockAction == null) || (lockAction.length() != 4))
		{
			Logger.log(0, true, TAG, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
			return -3;
		}

  		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1)
		{
			// Selection is enabled for command id 12 on both versions.
			if (!protocol.enableSelectionMode(selection, 12)) {
				return -1;
			}
			return protocol.startLock(lockMask, lockAction, accessPassword);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 12)) {
				return -1;
			}

			// Map the mask and action words to a lock target and action code
			if (lockMask.equals("0300"))
			{
				// Each known mask holds two adjacent bits. An action with only the higher bit
				// gives 1, only the lower bit gives 2, both give 3 and neither gives 0. Mask
				// "00C0" with action "0040" yields target 1 and action 2.
				target = 0;
				if (lockAction.equals("0000")) {
					action = 0;
				} else if (lockAction.equals("0200")) {
					action = 1;
				} else if (lockAction.equals("0100")) {
					action = 2;
				} else if (lockAction.equals("0300")) {
					action = 3;
				}
			}
			else
				if (lockMask.equals("00C0"))
			{
				target = 1;
				if (lockAction.equals("0000")) {
					action = 0;
				} else if (lockAction.equals("0080")) {
					action = 1;
				} else if (lockAction.equals("0040")) {
					action = 2;
				} else if (lockAction.equals("00C0")) {
					action = 3;
				}
			}
			else if (lockMask.equals("0030"))
			{
				target = 2;
				if (lockAction.equals("0000")) {
					action = 0;
				} else if (lockAction.equals("0020")) {
					action = 1;
				} else if (lockAction.equals("0010")) {
					action = 2;
				} else if (lockAction.equals("0030")) {
					action = 3;
				}
			}
			else if (lockMask.equals("000C"))
			{
				target = 3;
				if (lockAction.equals("0000")) {
					action = 0;
				} else if (lockAction.equals("0008")) {
					action = 1;
				} else if (lockAction.equals("0004")) {
					action = 2;
				} else if (lockAction.equals("000C")) {
					action = 3;
				}
			}
			else if (lockMask.equals("0003"))
			{
				target = 4;
				if (lockAction.equals("0000")) {
					action = 0;
				} else if (lockAction.equals("0002")) {
					action = 1;
				} else if (lockAction.equals("0001")) {
					action = 2;
				} else if (lockAction.equals("0003")) {
					action = 3;
				}
			}
			else
			{
				// An unknown mask falls back to target 0 with action 0. An unknown action under a
				// known mask also leaves action at 0.
				target = 0;
			}

			// Target and action are narrowed to bytes; every value here lies in 0 to 4.
			return protocol.lock((byte) target, (byte) action, accessPassword);
		}

		return -1;
	}

	@Override
	public int RF_READ(int memType, int wordPtr, int wordCnt, String accessPassword, boolean selection)
	{
		// Reads wordCnt words of memType from wordPtr. Selection is enabled for command id 13
		// first, and the protocol's status code is returned.
		Logger.log(3, true, TAG, "RF_READ");

		if (checkMemType(memType) == -3) {
			return -3;
		} else if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1)
		{
			if (!protocol.enableSelectionMode(selection, 13)) {
				return -1;
			}
			return protocol.startRead(memType, wordPtr, wordCnt, accessPassword);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 13)) {
				return -1;
			}
			return protocol.read(memType, wordPtr, wordCnt, accessPassword);
		}

		return -1;
	}

	@Override
	public int RF_WRITE(int memType, int wordPtr, String data, String accessPassword, boolean selection)
	{
		// Selection is enabled for command id 14, and the same id is passed into the write call.
		// The access-password, kill-password and tag-ID writers pass 15, 16 and 20 instead.
		Logger.log(3, true, TAG, "RF_WRITE");
		if (checkMemType(memType) == -3) {
			return -3;
		} else if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1)
		{
			if (!protocol.enableSelectionMode(selection, 14)) {
				return -1;
			}
			return protocol.startWrite(memType, wordPtr, data, accessPassword, 14);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 14)) {
				return -1;
			}
			return protocol.write(memType, wordPtr, data, accessPassword, 14);
		}

		return -1;
	}

	public boolean RF_GetSettingWriteInfo()
	{
		// Sends register write-info reads for ids 68 to 71 in order, and returns true once the
		// serial is ready. The results of the reads are not inspected.
		boolean r = true;
		Logger.log(3, true, TAG, "start RF_GetSettingWriteInfo");
		if (!isSerialReady()) {
			return false;
		}

		this.protocol.getRegSettingWrite(68);
		this.protocol.getRegSettingWrite(69);
		this.protocol.getRegSettingWrite(70);
		this.protocol.getRegSettingWrite(71);

		Logger.log(3, true, TAG, "end RF_GetSettingWriteInfo");
		return r;
	}

	@Override
	public int RF_WriteAccessPassword(String newAccessPassword, String accessPassword, boolean selection)
	{
		Logger.log(3, true, TAG, "RF_WriteAccessPassword");

		// Writes newAccessPassword into memory type 0 at word 2 under command id 15. Only the
		// current password's length is checked; the new value is passed as given.
		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}

		if (!isSerialReady()) {
			return -7;
		} else if (isCommandBlocked()) {
			return -4;
		} else if (isCommandProcessing()) {
			return -4;
		} else if (!isSDConnected()) {
			return -5;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1)
		{
			if (!protocol.enableSelectionMode(selection, 15)) {
				return -1;
			}
			return protocol.startWrite(0, 2, newAccessPassword, accessPassword, 15);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 15)) {
				return -1;
			}
			return protocol.write(0, 2, newAccessPassword, accessPassword, 15);
		}

		return -1;
	}


    private static final String[] TRIGGER_TYPES = {"Level", "Pulse", "Edge", "Autostand"};

    /**
     * Writes the kill password of a tag.
     * @param killPassword Kill Password
     * @param accessPassword Access Password
     * @param selection selection flag passed to the protocol
     * @return a result code
     */
    @Override
    public int RF_WriteKillPassword(String killPassword, String accessPassword, boolean selection) {
        // Writes the kill password into memory type 0 at word 0 under command id 16. The new value
        // is passed as given.
        Logger.log(3, true, TAG, "RF_WriteKillPassword");

        if (checkAccessPassword(accessPassword) == -3) return -3;
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(selection, 16))
                    return -1;
                else
                    return protocol.startWrite(0, 0, killPassword, accessPassword, 16);
            case 2:
                if (!protocol.enableSelection(selection, 16))
                    return -1;
                else
                    return protocol.write(0, 0, killPassword, accessPassword, 16);
            case 3:
                // fall-through
            default:
                return -1;
        }
    }

    /**
     * Writes the tag ID starting at the given word pointer.
     * @param wordPointer start word
     * @param id Tag ID
     * @param password Access Password
     * @param selection selection flag passed to the protocol
     * @return a result code
     */
    @Override
    public int RF_WriteTagID(int wordPointer, String id, String password, boolean selection) {
        // Writes id into memory type 1 from wordPointer under command id 20, after the password
        // length check.
        Logger.log(3, true, TAG, "RF_WriteTagID");

        if (checkAccessPassword(password) == -3) return -3;
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion())
        {
            case 1:
                if (!protocol.enableSelectionMode(selection, 20))
                    return -1;
                else
                    return protocol.startWrite(1, wordPointer, id, password, 20);
            case 2:
                if (!protocol.enableSelection(selection, 20))
                    return -1;
                else
                    return protocol.write(1, wordPointer, id, password, 20);
            case 3:
                // fall-through
            default:
                return -1;
        }
    }

    /**
     * Write the key data of RF tag data
     *
     * @param keyType The type of key
     * @param keyData Key Data string to write.
     * @return a result code.
     */
    @Override
    public int RF_NXP_DNA_KeyInsertion(int keyType, String keyData) {
        // Version 1 only. The key type and the 32-character key are checked, selection is turned
        // off for command id 14, and writeE710Data sends the key. Version 2 returns -36.
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");

        // checkNdTamType accepts only 1 or 2, so keyType 0 gives -3.
        if (checkNdTamType(keyType) == -3)
            return -3;

        if (checkNdKeyData(keyData) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 14))
                    return -1;
                else
                    return protocol.writeE710Data(keyType, keyData);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int keySlot) {
        // Slot 1 or 2 only. Selection is turned off for command id 13 before verification.
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");

        if (checkNdTamType(keySlot) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 13))
                    return -1;
                else
                    return protocol.ndKeyVerification(keySlot);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int keySlot) {
        // Slot 1 or 2 only. Selection is turned off for command id 14 before activation.
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");

        if (checkNdTamType(keySlot) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 14))
                    return -1;
                else
                    return protocol.ndKeyActivation(keySlot);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        // Takes no argument. Selection is turned off for command id 48 before authentication.
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 48))
                    return -1;
                else
                    return protocol.ndAuthenticateTam1();
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int memType, int wordPtr, int wordCnt) {
        // Requires memType 1 to 3, wordPtr 0 or 1 and wordCnt 0 or 1. On version 1, selection is
        // turned off through enableSelection for command id 49.
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");

        if (checkNdMemType(memType) == -3)
            return -3;
        if (checkNdPtrPos(wordPtr) == -3)
            return -3;
        if (checkNdPtrLen(wordCnt) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelection(false, 49))
                    return -1;
                else
                    return protocol.ndAuthenticateTam2(memType, wordPtr, wordCnt);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_Wakeup() {
        // Wakes the sled. When the wakeup returns 0 or more, a delayed protocol message is posted
        // 850 ms later; SD_WakeupFaster posts the same message after 200 ms.
        Logger.log(3, true, TAG, "SD_Wakeup");

        if (!isSerialReady()) {
            return -7;
        }

        int result = -1;
        if (protocol != null) {
            result = protocol.wakeupDevice();
            if (result >= 0) {
                protocol.sendMessageDelayed(1, 47, 0, null, 850);
            }
        }
        return result;
    }

    @Override
    public int SD_Connect() {
        // Connects the sled. Protocol state 65552 returns -8 before the running check.
        // reportCommandStatus queries the connect state and reopens the link on -32 or -1, then
        // SD_GetConnectState asks again. A reply of 1 means already connected (-10). A reply of 0
        // leads to command 112, and anything else gives -32.
        Logger.log(3, true, TAG, "SD_Connect");

        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;

        if(protocol.getState() == 65552) {
            Logger.log(1, true, TAG, "Wait now is connecting... ");
            return -8;
        }

        if (isCommandProcessing())
            return -4;

        int res = reportCommandStatus();
        Logger.log(1, true, TAG, "connectStateInternal = " + res);

        int connectState = SD_GetConnectState();

        Logger.log(4, true, TAG, "connectState = " + connectState);

        if (connectState == 1)
            return -10;

        if (connectState == 0)
        {
            // The protocol's thread collection is cleared before the connect command, and the
            // command's result is returned as the connect outcome.
            protocol.clearThreadCollection();

            res = protocol.processSdCmd((byte) 112);

            Logger.log(4, true, TAG, ">>> final connectState = " + (res == 0 ? "success" : "fail"));
            return res;
        } else {
            return -32;
        }
    }

    @Override
    public int SD_Disconnect() {
        Logger.log(3, true, TAG, "SD_Disconnect");

        if (!isSerialReady()) {
            return -7;
        }

        // State 65568 returns -8. State 2 is stopped with RF_StopInventory before the connect
        // state is read.
        final int protocolState = protocol.getState();
        if (protocolState == 65568) {
            Logger.log(1, true, TAG, "Wait now is disconnecting... ");
            return -8;
        }

        if (protocolState == 2) {
            RF_StopInventory();
        }

        int connectState = SD_GetConnectState();
        if (connectState == 1){
            // Sled type -1 is set on the protocol before command 113 is sent. Version 1 calls
            // protocol.processSdCmd directly, so the type-1 result mapping of the private wrapper
            // does not apply.
            protocol.updateSledType((byte) -1);
            switch (protocol.getProtocolVersion())
            {
                case 1:
                    return protocol.processSdCmd((byte) 113);
                case 2:
                    return protocol.processSDCmd((byte) 113);
                case 3:
                default:
                    return -1;
            }
        }
        else if (connectState == 0)
        {
            // A reply of 0 is reported as -9; any state other than 0 and 1 is reported as -32.
            return -9;
        } else {
            return -32;
        }
    }

    @Deprecated
    public boolean RF_Open() {
        Logger.log(1, true, TAG, "This api is deprecated, use SD_Open");
        return SD_Open();
    }

    @Override
    public boolean SD_Open() {
        Logger.log(3, true, TAG, "SD_Open");
        // Opens with the client id "default".
        return SD_Open("default");
    }

    @Deprecated
    public boolean RF_Open(final String clientId) {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

    @Override
    public boolean SD_Open(final String devKey) {
        // Clearing the version cache makes isVersionAtLeast query the sled that this call opens.
        this.clientId = ClientIds.parseClientId(devKey);
        hostSerialNumber = null;


        // The protocol is created once and reinitialized on later opens. With no handler, as after
        // SD_Close, it stays null and the open returns false.
        if(context != null && handler != null) {
            if(protocol == null) {
                protocol = new SerProtocol(context, handler);
            } else {
                protocol.reInit(context, handler);
            }
        }

        if(this.protocol != null) {
            boolean res;
            // Builds that isRfr901Supported rejects open with openSledType and a fixed type name,
            // and all others use openIntegrated. The open result is returned.
            if (!isRfr901Supported()) {
                Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                res = this.protocol.openSledType("RFR900");
            } else
                res = this.protocol.openIntegrated();
            return res;
        }
        else return false;
    }

    @Override
    public int SD_WakeupFaster() {
        Logger.log(3, true, TAG, "SD_Wakeup 2");

        if (!isSerialReady()) {
            return -7;
        }

        int result = -1;
        if (protocol != null) {
            result = protocol.wakeupDevice();
            if (result >= 0) {
                protocol.sendMessageDelayed(1, 47, 0, null, 200);
            }
        }
        return result;
    }



    @Deprecated
    public boolean RF_Close() {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Close");
        return SD_Close();
    }

    @Override
    public int SD_GetRegionInfoVersion() {
        // Version 2 only. Command -44 returns the stored region-info version, the same value
        // SD_SetRegionInfo compares before writing.
        Logger.log(3, true, TAG, "SD_GetRegionInfoVersion");


        if (!isSerialReady()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.processSDCmd((byte) -44);
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetRegionInfoVersion(int value) {
        // Version 2 only. The version is sent as the bytes from ByteUtil.intToBytes with command
        // -45.
        Logger.log(3, true, TAG, "SD_SetRegionInfoVersion");

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.processSDCmdWithData((byte) -45, ByteUtil.intToBytes(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetRegionInfo(int index) {
        // Version 2 only. The index is narrowed to one byte for command -47.
        Logger.log(3, true, TAG, "SD_GetRegionInfo");

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.processSDCmdWithByte((byte) -47, ByteUtil.intToByte(index));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetRegionInfo() {
        // Loads region records through the sled system service and writes each one to the sled,
        // then stores the file version. Version 2 only; version 1 returns -36.
        Logger.log(3, true, TAG, "SD_SetRegionInfo");

        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:

                {
                    try {
                        String srcPath;
                        String destPath;

                        // API 29 and later read the JSON under /data/barcode, and older builds
                        // under /sdcard. The copy path is handed to the service with the source.
                        if (Build.VERSION.SDK_INT >= 29) {
                            srcPath = "/data/barcode/RFIDRegionInfo.json";
                            destPath = "/data/barcode/RFIDRegionInfoCOPY.json";
                        } else {
                            srcPath = "/sdcard/RFIDRegionInfo.json";
                            destPath = "/sdcard/RFIDRegionInfoCOPY.json";
                        }

                        Logger.log(0, true, TAG, "SD_SetRegionInfo::srcPath = "+ srcPath +" ,destPath = "+ destPath);

                        // A missing sled class throws NoClassDefFoundError, which is caught below
                        // as -1. A null result from the service also gives -1.
                        Object sledManager = context.getSystemService("sled");
                        SledManager sledObj = (SledManager) sledManager;
                        String result = sledObj.BBGetRegionItemFromPath(-1, srcPath, destPath);

                        if (result == null) {
                            Logger.log(0, true, TAG, "SD_SetRegionInfo::we need to set region info old way");
                            return -1;
                        }
                        Logger.log(0, true, TAG, "SD_SetRegionInfo::"+ result);
                        JSONArray rootArray = new JSONArray(result);
                        // The stored version comes from the sled by command -44, and the new one
                        // is read from the file. A stored -1 counts as no version, so any file is
                        // written. A stored 5 with a file version of 5 or less stops with -1.
                        int oldVersion = protocol.processSDCmd((byte) -44);
                        String newVersionName = RegionItem.getRegionInfoFileVersion(rootArray);

                        if(newVersionName == null) {
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::NO NEW VERSION NAME, DO NOT WRITE REGION INFO!");
                            return -1;
                        }

                        int newVersion = ByteUtil.stringToInt(newVersionName);

                        Logger.log(3, true, TAG, "SD_SetRegionInfo::oldVersion = "+ oldVersion +" ,newVersion = "+ newVersion);

                        if (oldVersion != -1 && oldVersion >= newVersion) {
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::ALREADY LATEST REGION VERSION!");
                            return -1;
                        }

                        byte[] region = new byte[1];
                        byte[] power = new byte[1];
                        byte[] cnt = new byte[1];
                        byte[] PLL = new byte[1];
                        byte[] hopping = new byte[1];

                        // region items start at index 1
                        for (int i = 1; i < rootArray.length(); i++) {
                            String regionItemString = RegionItem.getRegionInfoItem(rootArray, i);
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::result = "+ regionItemString);

                            // Each record's fields are read by key: regionCode, powerLimit,
                            // E710channelStartFreq, channelSpace, channelCnt, channelPLL, hopping
                            // and channelIndex.
                            Map<String, String> map = new HashMap<>(ByteUtil.parseItemMap(regionItemString));

                            region[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("regionCode"))) & 0xff);
                            power[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("powerLimit"))) & 0xff);
                            byte[] channelStartFrequency = ByteUtil.intToBytes(ByteUtil.stringToInt(map.get("E710channelStartFreq")));
                            // Channel space is multiplied by 100 and packed into two bytes, so a
                            // spacing of 25 becomes 2500.
                            byte[] channelSpace = ByteUtil.intToShortBytes(ByteUtil.stringToInt(map.get("channelSpace"))*100);
                            cnt[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("channelCnt"))) & 0xff);
                            PLL[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("channelPLL"))) & 0xff);
                            hopping[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("hopping"))) & 0xff);

                            byte[] channelIndex = null; //variable length
                            String mapIndex = map.get("channelIndex");
                            int cntChannelIndex = 0;

                            // With "~", channelCnt 4 gives indexes 1, 2, 3 and 4.
                            if(mapIndex.contains("~")) { // channels 1 .. channelCnt
                                cntChannelIndex = ByteUtil.stringToInt(map.get("channelCnt"));
                                channelIndex = new byte[cntChannelIndex];
                                int j = 0;
                                while(j < cntChannelIndex) {
                                    channelIndex[j] = (byte) (ByteUtil.intToByte(j+1) & 0xff);
                                    j++;
                                }
                            }
                            else if(mapIndex.contains("^")) { // explicit channel list separated by '^'
                                // "3^7^9" gives three indexes: 3, 7 and 9.
                                String[] IndexStringArr = mapIndex.split("\\^");
                                cntChannelIndex = IndexStringArr.length;
                                channelIndex = new byte[cntChannelIndex];

                                for (int j = 0; j < cntChannelIndex; j++)
                                    channelIndex[j] = ByteUtil.intToByte(ByteUtil.stringToInt(IndexStringArr[j]) & 0xff);
                            }
                            else { // a single channel index
                                cntChannelIndex = 1;
                                // A single index such as "5" gives one byte.
                                channelIndex = new byte[] { ByteUtil.intToByte(ByteUtil.stringToInt(mapIndex) & 0xff) };
                            }

                            // Record layout: region at 0, power limit at 1, start frequency at 2
                            // to 5, spacing at 6 and 7, count at 8, PLL at 9, hopping at 10, then
                            // the indexes from 11. Four indexes make a 15-byte record.
                            int dataLength = 11 + cntChannelIndex;
                            byte[] newData = new byte[dataLength];
                            System.arraycopy(region, 0, newData, 0, 1);
                            System.arraycopy(power, 0, newData, 1, 1);
                            System.arraycopy(channelStartFrequency, 0, newData, 2, 4);
                            System.arraycopy(channelSpace, 0, newData, 6, 2);
                            System.arraycopy(cnt, 0, newData, 8, 1);
                            System.arraycopy(PLL, 0, newData, 9, 1);
                            System.arraycopy(hopping, 0, newData, 10, 1);
                            System.arraycopy(channelIndex, 0, newData, 11, cntChannelIndex);
                            // The checksum is applied over the full record before it is sent with
                            // command -46.
                            ByteUtil.applyChecksum(newData, dataLength);

                            int sendRet = processSdArrayCmdE710((byte) -46, newData);
                            // The first failed record aborts the load, so the version write below
                            // never runs. A later call then still sees the old version and sends
                            // every record again.
                            if (sendRet != 0) {
                                Logger.log(0, true, TAG, "SD_SetRegionInfo::item send failed = " + sendRet);
                                return -1;
                            }
                        }

                        // The new version is stored only after every record was accepted.
                        if (processSdArrayCmdE710((byte) -45, ByteUtil.intToBytes(newVersion)) != 0) {
                            Logger.log(0, true, TAG, "SD_SetRegionInfo::version write failed");
                            return -1;
                        }

                    } catch (NoClassDefFoundError e) {
                        Logger.log(0, true, TAG, "Can't find SLED class");
                        return -1;
                    } catch (JSONException e) {
                        Logger.log(0, true, TAG, "loadJSONFile::JSONexception!!!");
                        e.printStackTrace();
                        return -1;
                    }

                }

                return 0;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public boolean SD_Close() {
        // Clears the version cache even when the instance is unusable. It then disconnects, closes
        // the sled link, resets the protocol version to 1, and drops both the handler and the
        // protocol. Guarded calls return -7 afterwards until getReader supplies a handler and
        // SD_Open runs again.
        Logger.log(3, true, TAG, "SD_Close");
        this.hostSerialNumber = null;

        if (!isAvailable() || !isSerialPresent())
            return false;

        SD_Disconnect();
        this.protocol.closeSled();
        this.protocol.setProtocolVersion(1);
        if(this.handler != null) {
            this.handler = null;
        }

        this.protocol = null;

        return true;
    }

    @Override
    public int SD_GetModel() {
        // Returns the protocol version number itself, which selects between the two command sets.
        return protocol.getProtocolVersion();
    }

    @Override
    public String SD_GetVersion() {
        // Command 0 returns the sled version string that isVersionAtLeast and getTypeInternal
        // read. The string wrappers turn a "-1" reply into "Error" and "-32" into "Timeout error".
        Logger.log(3, true, TAG, "SD_GetVersion");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        }

        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return "Error";
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdStringCmd((byte) 0);
            case 2:
                return processSdStringCmdE710((byte) 0);
            case 3:
            default:
                return "Error";
        }
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        Logger.log(3, true, TAG, "SD_GetBootLoaderVersion");

        if (!isSerialReady())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (!isSDConnected())
            return "Error";

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Version 1 sleds need version date 20160608 or later; older ones get "Not
                // Supported API".
                if (isVersionAtLeast(20160608))
                    return processSdStringCmd((byte) 24);
                else
                    return "Not Supported API";
            case 2:
                return processSdStringCmdE710((byte) 24);
            case 3:
            default:
                return "Error";
        }
    }

    @Override
    public int SD_GetBatteryStatus() {
        Logger.log(3, true, TAG, "SD_GetBatteryStatus");
        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected())
            return -5;

        // Sled type 1 answers from the protocol's charge property without a command. Other sleds
        // use command 1, the same reading that inventory starts compare with 7.
        if(protocol.getSledType() == 1)
            return protocol.getBatteryChargeProperty();

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdCmd((byte) 1);
            case 2:
                return processSdCmdE710((byte) 1);
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetTriggerMode() {
        Logger.log(3, true, TAG, "SD_GetTriggerMode");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Command 7. isRFIDMode treats 0 as RFID mode, and the scan and trigger methods skip the
        // mode-key check when this returns 1.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdCmd((byte) 7);
            case 2:
                return processSdCmdE710((byte) 7);
            case 3:
            default:
                return -1;
        }
    }

    /**
     * Classifies the device from the command-0 version string. Either marker gives 1; otherwise
     * the result is 2 on version 1 and 3 on version 2, and -1 for other versions. It runs no
     * guards, so callers reach it only after their own. An "Error" reply classifies as 2 or 3.
     */
    protected int  getTypeInternal() {
        Logger.log(3, true, TAG, "SD_GetTypeInternal");

        int type = -1;

        switch (protocol.getProtocolVersion()) {
            case 1:
                String val = processSdStringCmd((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 2;
                break;
            case 2:
                val = processSdStringCmdE710((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 3;
                break;
            case 3:
            default:
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public int SD_GetType() {
        // Guarded copy of getTypeInternal's classification.
        Logger.log(3, true, TAG, "SD_GetType");
        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected())
            return -5;

        int type = -1;

        switch (protocol.getProtocolVersion()) {
            case 1:
                String val = processSdStringCmd((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 2;
                break;
            case 2:
                val = processSdStringCmdE710((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 3;
                break;
            case 3:
            default:
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public int SD_SetTriggerMode(int value) {
        Logger.log(3, true, TAG, "SD_SetTriggerMode");

        if (value < 0 || value > 1) {
            Logger.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Mode 0 is the value isRFIDMode requires, so inventory starts accept the sled after this
        // call.
        if(value == 0)
            protocol.barcodeReleased(true);

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Command -112 carries the mode as one byte.
                return processSdPairCmd((byte) -112, ByteUtil.intToByte(value));
            case 2:
                return processSdPairCmdE710((byte) -112, ByteUtil.intToByte(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetBuzzerLevel(int value) {
        Logger.log(3, true, TAG, "SD_SetBuzzerLevel int");

        // Levels 0 to 2 are accepted and sent as one byte with command -123.
        if (value > 2 || value < 0) {
            Logger.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdPairCmd((byte) -123, ByteUtil.intToByte(value));
            case 2:
                return processSdPairCmdE710((byte) -123, ByteUtil.intToByte(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetBuzzerLevel() {
        Logger.log(3, true, TAG, "SD_GetBuzzerLevel");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdCmd((byte) 17);
            case 2:
                return processSdCmdE710((byte) 17);
            case 3:
            default:
                return -1;
        }
    }

    private int state;

    @Override
    public int SD_SetAutoSleepTimeout(int timeout) {
        Logger.log(3, true, TAG, "SD_SetAutoSleepTimeout int");
        byte result = -1;
        // Timeout codes 0 to 6 are accepted. Version 1 sends them through the SB array wrapper and
        // version 2 through the SD array wrapper, both with command -122.
        if(timeout<= 6 && timeout >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSbArrayCmd((byte) -122, ByteUtil.toBytes(timeout));
                    case 2:
                        return this.processSdArrayCmd((byte) -122, ByteUtil.toBytes(timeout));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        Logger.log(3, true, TAG, "SD_GetAutoSleepTimeout");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 18);
                case 2:
                    return this.processSdCmdE710((byte) 18);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetConnectState() {
        // Queries command 8 without the connection guard, since this is the connection query.
        // SD_Connect and SD_Disconnect treat 1 as connected and 0 as not connected. It always uses
        // the version-1 wrapper.
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else {
            int ret = this.processSdCmd((byte) 8);
            Logger.log(3, true, TAG, "SD_GetConnectState::ret = " + ret);
            return ret;
        }
    }

    @Override
    public int SD_SetTagBuzzerSound() {
        // Command 29 through the version-1 wrapper on any protocol version.
        Logger.log(3, true, TAG, "SD_SetTagBuzzerSound");
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            return this.processSdCmd((byte) 29);
        }
    }

    @Override
    public int SD_SetTagBuzzerEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetTagBuzzerEnable");
        // Only 0 or 1 is accepted, sent as one byte with command 0x96 through the version-1
        // wrapper.
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                return this.processSdPairCmd(((byte)(0x96)), (byte)state);
            }
        } else {
            Logger.log(0, true, TAG,
                    "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE" +
                            " or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetTagBuzzerState() {
        Logger.log(3, true, TAG, "SD_GetTagBuzzerState");
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // Command 28 through the version-1 wrapper on any protocol version.
            return this.processSdCmd((byte) 28);
        }
    }

    @Override
    public int SD_SetBuzzerEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetBuzzerEnable");
        byte result = -1;
        // Only 0 or 1 is accepted, sent with command -119; command 19 reads it back.
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSdPairCmd((byte) -119, (byte) state);
                    case 2:
                        return this.processSdPairCmdE710((byte) -119, (byte) state);
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
    }

    @Override
    public int SD_GetBuzzerState() {
        Logger.log(3, true, TAG, "SD_GetBuzzerState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 19);
                case 2:
                    return this.processSdCmdE710((byte) 19);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_SetLEDEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetLEDEnable");
        byte result = -1;
        // Only 0 or 1 is accepted, sent with command -117; command 31 reads it back.
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSdPairCmd((byte) -117, (byte) state);
                    case 2:
                        return this.processSdPairCmdE710((byte) -117, (byte) state);
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetLEDEnableState() {
        Logger.log(3, true, TAG, "SD_GetLEDEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 31);
                case 2:
                    return this.processSdCmdE710((byte) 31);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetChargeState() {
        Logger.log(3, true, TAG, "SD_GetChargeState");

        // Sled type 1 answers from the protocol's charge info instead of a command.
        if (protocol.getSledType() == 1) {
            // Sled type 1 is answered before any guard. Charge info "0" gives 0, and any other
            // text gives 1.
            return protocol.getSledInChargeInfo().equals("0") ? 0 : 1;
        }

        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 20);
                case 2:
                    return this.processSdCmdE710((byte) 20);
                default:
                    return result;
            }
        }
    }

    @Override
    public String SD_GetSerialNumber() {
        Logger.log(3, true, TAG, "SD_GetSerialNumber");
        if(!this.isSerialReady()) {
            return Integer.toString(-7);
        } else if(this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if(this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if(!this.isSDConnected()) {
            return "Error";
        } else {
            // Command 9 returns the sled serial, the same value the region checks and
            // RF_GetAvailableRegionAtThisDevice read.
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdStringCmd((byte) 9);
                case 2:
                    return this.processSdStringCmdE710((byte) 9);
                default:
                    return "Error";
            }
        }
    }

    @Override
    public String SD_GetHostSerialNumber() {
        String sn;
        // Returns the host serial rather than the sled serial, with no guards. Below API 28 it is
        // Build.SERIAL; otherwise it comes from HostSerialResolver.
        Logger.log(3, true, TAG, "SD_GetHostSerialNumber");
        if (Build.VERSION.SDK_INT < 28) {
            sn = Build.SERIAL;
            Logger.log(3, true, TAG, "sn1 = " + sn);
        } else {
            sn = new HostSerialResolver(this.context).getSerialNumber();
            Logger.log(3, true, TAG, "sn2 = " + sn);
        }

        return sn;
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filePath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware");

        // Refused only when the battery reads below 30 and the charge state is not 1. At 25 while
        // charging the update passes, at 25 unplugged it gives -14, and at 40 unplugged it passes.
        // A negative battery code also counts as below 30.
        if (filePath == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            // Both flags are false here. The smart update passes true as the first flag.
            return protocol.startSledUpdatePath(filePath, false, false);
        }
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware uri");

        // Same checks as the path form. The uri goes to startSledUpdateUri with both flags false.
        if(uri == null || uri.toString() == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            return protocol.startSledUpdateUri(uri, false, false);
        }
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filePath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        byte result = -1;

        // Version 1 only. It starts the combined sled and DYN update with both flags false;
        // version 2 returns -36.
        if (filePath == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return protocol.startSledUpdatePathWithDyn(filePath, false, false);
                case 2:
                    return -36;
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        byte result = -1;

        if (uri == null || uri.toString() == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return protocol.startSledUpdateUriWithDyn(uri, false, false);
                case 2:
                    return -36;
                default:
                    return result;
            }
        }
    }

    /**
     * Update the sled firmware from the file path.
     * @param filePath a firmware file path
     * @return {@code -3} invalid file
     *         {@code -5} SLED is not connected
     *         {@code -14} SLED is not charging
     *         {@code -36} not supported SLED
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(String filePath) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (filePath == null) {
            return -3;
        }

        // The file must exist, and its last 15 bytes must contain one of the two model markers.
        // This is checked before any guard.
        if (!hasRfr901ImageFile(filePath)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            // The smart update needs charge state 1 regardless of battery level, unlike the plain
            // update's battery-or-charge rule.
            return -14;
        }

        switch(protocol.getProtocolVersion()) {
            case 1:
                // Version 1 sleds need version date 20160523 or later, and the update starts with
                // the first flag true.
                if (this.isVersionAtLeast(20160523)) {
                    return protocol.startSledUpdatePath(filePath, true, false);
                }
                return -36;
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Update the sled firmware from the uri.
     * @param uri a firmware uri
     * @return {@code -3} invalid file
     *         {@code -5} SLED is not connected
     *         {@code -14} SLED is not charging
     *         {@code -36} not supported SLED
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (uri == null || uri.toString() == null) {
            return -3;
        }

        if (!hasRfr901ImageUri(uri)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            return -14;
        }

        switch(protocol.getProtocolVersion()) {
            case 1:
                if (this.isVersionAtLeast(20160523)) {
                    return protocol.startSledUpdateUri(uri, true, false);
                }
                return -36;
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /*
     * SD_SetModeKeyEnable(SDModeKeyState.DISABLE) ==> Disable mode key
     * SD_SetModeKeyEnable(SDModeKeyState.ENABLE)  ==> Enable mode key
     */
    @Override
    public int SD_SetModeKeyEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetModeKeyEnable");
        byte result = -1;
        // Only 0 or 1 is accepted, sent with command -109: through the SB array wrapper on version
        // 1 and the SD one on version 2.
        if(state<= 1 && state >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
               switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSbArrayCmd((byte) -109, ByteUtil.toBytes(state));
                    case 2:
                        return this.processSdArrayCmd((byte) -109, ByteUtil.toBytes(state));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        Logger.log(3, true, TAG, "SD_GetModeKeyEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // Command 21. SB_StartScan and BC_SetTriggerState refuse with -6 when this returns 1
            // and the trigger mode is not 1.
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 21);
                case 2:
                    return this.processSdCmdE710((byte) 21);
                default:
                    return result;
            }
        }
    }

    /*
     * SD_SetTriggerKeyEnable(SDTriggerKeyState.DISABLE) ==> Disable trigger key
     * SD_SetTriggerKeyEnable(SDTriggerKeyState.ENABLE)  ==> Enable trigger  key
     */
    @Override
    public int SD_SetTriggerKeyEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetTriggerKeyEnable");
        byte result = -1;
        // Only 0 or 1 is accepted, sent with command -108 through the same wrapper split as
        // SD_SetModeKeyEnable.
        if(state<= 1 && state >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSbArrayCmd((byte) -108, ByteUtil.toBytes(state));
                    case 2:
                        return this.processSdArrayCmd((byte) -108, ByteUtil.toBytes(state));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }

    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        Logger.log(3, true, TAG, "SD_GetTriggerKeyEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 22);
                case 2:
                    return this.processSdCmdE710((byte) 22);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_SetBTName(String name) {
        // Bluetooth name and version calls are answered with fixed results, without any device
        // access.
        Logger.log(3, true, TAG, "SD_SetBTName");
        return -36;
    }

    @Override
    public String SD_GetBTName() {
        Logger.log(3, true, TAG, "SD_GetBTName");
        return "Not Supported API";
    }

    @Override
    public String SD_GetBTVersion() {
        Logger.log(3, true, TAG, "SD_GetBTVersion");
        return "Not Supported API";
    }

    @Override
    public int SD_ResetConfiguration() {
        Logger.log(3, true, TAG, "SD_ResetConfiguration");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // Command -96. Version 1 sleds need version date 20160608 or later, and older ones get
            // -36.
            switch(protocol.getProtocolVersion()) {
                case 1:
                    if(this.isVersionAtLeast(20160608))
                        return this.processSdCmd((byte) -96);
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) -96);
                default:
                    return result;
            }
        }
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        Logger.log(3, true, TAG, "SD_GetSmartBatterySerial");

        if(!this.isSerialReady()) {
            return Integer.toString(-7);
        } else if(this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if(this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if(!this.isSDConnected()) {
            return Integer.toString(-5);
        } else {
            // Version 2 only. Command 75 returns the battery serial, and version 1 gets the text
            // "Not Supported API".
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return "Not Supported API";
                case 2:
                    return this.processSdStringCmdE710((byte) 75);
                default:
                    return "Error";
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        // The smart battery queries use commands 64 to 72 on version 2 only. Version 1 gets -36
        // and other versions -1.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryStatus");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 64);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryVoltage");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 65);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryPresentStatus");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 66);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLevel");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 67);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLifeTime");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 68);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryHealth");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 69);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryTemperature");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 70);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCycleCnt");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 71);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCapacity");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 72);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SB_ResetBarcodeConfiguration() {
        Logger.log(3, true, TAG, "SB_ResetBarcodeConfiguration");
        // Starts at -36, so a version-1 sled that is too old, or a 255 reply, ends with that code.
        int result = -36;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // a reply of 255 is reported as not supported
            switch(protocol.getProtocolVersion()) {
                case 1:
                    if(this.isVersionAtLeast(20161104)) {
                        // Board type 0 is refused with -36. getBoardType returns 0 for sleds older
                        // than 20161104 as well as when command 25 reports it.
                        if(this.getBoardType() == 0) {
                            return -36;
                        }
                        int ret = this.processSdCmd((byte) -77);
                        if(ret != 255) {
                            result = ret;
                        }
                    }
                    return result;
                case 2: {
                    int ret = this.processSdCmdE710((byte) -77);
                    return ret != 255 ? ret : result;
                }
                default:
                    return -1;
            }
        }
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enabled) {
        Logger.log(3, true, TAG, "SB_EnableBarcodeSound");
        int result = -36;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // true is sent as 1 and false as 0 with command -76.
            byte pState = (byte)(enabled ? 1 : 0);
            // a reply of 255 is reported as not supported
            switch(protocol.getProtocolVersion()) {
                case 1:
                    if(this.isVersionAtLeast(20161104)) {
                        int ret = this.processSdPairCmd((byte) -76, pState);
                        if(ret != 255) {
                            result = ret;
                        }
                    }
                    return result;
                case 2: {
                    int ret = this.processSdPairCmdE710((byte) -76, pState);
                    return ret != 255 ? ret : result;
                }
                default:
                    return -1;
            }
        }
    }


	// **************************************************************************
	// Constants
	// **************************************************************************
	private static final String[] TRIGGER_MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};
	private int status;
	private boolean opened = false;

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
		// Command -75. Version 1 sleds need version date 20161104.
		switch (protocol.getProtocolVersion()) {
		case 1:
			if (isVersionAtLeast(20161104))
				ret = processSdCmd((byte) -75);
			else
				ret = -36;
			break;
		case 2:
			ret = processSdCmdE710((byte) -75);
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
		// Modes 0 to 3 are sent as one byte with command -74.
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
				ret = processSdCmd((byte) -73);
			else
				ret = -36;
			break;
		case 2:
			ret = processSdCmdE710((byte) -73);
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
		// Enabling sends command -23 and disabling sends -22; the version-2 path uses the SB E710
		// wrapper.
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
		// Aim on sends -59 and off sends -60.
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
		// Illumination on sends -63 and off sends -64, passing null as data.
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
	    // imageData longer than 251 bytes returns -3. Null skips the check and is passed to the
	    // wrapper as is.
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
		// Command -93. A "255" reply becomes "-36", and an unknown protocol version returns null.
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
		Logger.log(1, true, TAG, "This api is deprecated, use SB_StartScan");
		return SB_StartScan(enable);
	}
	
	@Override
	public int SB_StartScan(boolean enable) {
		// Starts a software barcode scan with command -28, or stops it with -27. When the trigger
		// mode is not 1 and the mode key is enabled, the scan is refused with -6; both checks are
		// extra sled commands.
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
		// The parameter must be known to ReaderWorker and have parameter bytes, or the call gives
		// -3 before the guards. Command -57 carries those bytes.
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
		// With two parameter bytes the payload has three bytes, with value last. The cast keeps
		// only value's low 8 bits.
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
		// Preset types 0 to 3 select set commands -72, -70, -68 and -66. The get commands in
		// SB_GetBarcodePresetValue are each one higher.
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
        // A null or empty value leaves tempData null, and that null is sent. Otherwise up to 15
        // characters, each 0 to 127, are sent one byte per character, so "AB" becomes the bytes 65
        // and 66.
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
		// Preset commands go through the SD array wrappers, not the SB ones. A 255 reply becomes
		// -36.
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
				// A "255" text reply becomes "-36"; an unknown protocol version returns null.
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

		// The host battery level, not a sled reading, is checked first. A level of 4 or less stops
		// the barcode session and returns -12, even when nothing else is ready.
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

		// A press reports 0 or -35 from barcodePressed, and a release reports 0 or -35 from
		// barcodeReleased(false).
		return enable ?
				(protocol.barcodePressed() ? 0 : -35) :
				(protocol.barcodeReleased(false) ? 0 : -35);
	}

	@Override
	public int BC_PauseBarcode() {
		Logger.log(3, true, TAG, "BC_PauseBarcode");
		
		// Same host-battery check as the other BC_ methods; it stops the session itself before
		// returning -12.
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

		// A stopSession result of false maps to -34.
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
		
		// A failed session start gives -33. After a successful start the call blocks for 500 ms
		// before returning 0.
		int ret = protocol.startSession(null) ?
				0 :
				-33;
		
		// wait for 500ms
		if(ret == 0){
			ByteUtil.sleep(500L);
		}

		return ret;
	}
	
	@Override
	public void BC_ResumeBarcode(final BCResumeListener listener) {
		Logger.log(3, true, TAG, "BC_ResumeBarcode BCResumeListener");
		// Every outcome reaches the listener except a successful start, where the listener goes to
		// startSession and this method delivers no result. A null listener returns without doing
		// anything.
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

		int ret = protocol.startSession(listener) ?
				0 :
				-33;

		if(ret != 0) {
			listener.onCompleted(ret);
		}
	}

	@Override
	public int BC_GetBarcodeState() {
		Logger.log(3, true, TAG, "BC_GetBarcodeState");
		// Returns 1 when the host battery is low or the protocol has no barcode reader, 2 when no
		// protocol exists, and 0 when a barcode reader is present. No guards or sled commands are
		// used.
		if (getBatteryLevel() <= 4) {
			if(protocol != null)
				protocol.stopSession();
			return 1;
		}
		if(protocol != null){
			if(protocol.barcodeReader != null)
				return 0;
		} else{
			return 2;
		}
		
		return 1;
	}

	@Override
	public int BC_SetBarcodeKeyFormat(int keyFormat) {
		Logger.log(3, true, TAG, "BC_SetBarcodeKeyFormat");
		// Formats 0 to 3 set the left and right scan keys through the key mapper service. Format 0
		// removes both mappings, 1 maps each key to the other, 2 maps only the right key to the
		// left, and 3 maps only the left key to the right.
		if(keyFormat > 3 || keyFormat < 0){
			Logger.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
			return -3;
		}
		int PTTCode = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
		int ScanCode = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

		Logger.log(0, true, TAG, "BCKeyFormat = "+keyFormat);
		
		// A missing key mapper class is caught below. From API 23 the format is broadcast as the
		// "mode" extra and the call waits 20 ms; older builds set a persistent property through
		// the custom service.
		try{
			KeyMapperManager keyMapperManager = (KeyMapperManager)context.getSystemService("keymapper");
			if(keyMapperManager != null){
				try{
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
					// A key mapper that lacks a method or class, or throws NullPointerException,
					// is reported as -36, as is a null manager.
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
				
				// Short pause after the broadcast. No reply from a receiver is awaited, and 0 is
				// returned.
				ByteUtil.sleep(20L);
				
				return 0;
				
			} else {
				try {
					// A null service or a RemoteException gives -1; any other exception, or a
					// missing class, gives -36.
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


    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, TAG, "BC_GetBarcodeKeyFormat");
        int leftKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int rightKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

        try {
            KeyMapperManager keyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (keyMapperManager != null) {
                try {
                    KeyMapperData leftKeyInfo = keyMapperManager.getKeyMapping(leftKey);
                    KeyMapperData rightKeyInfo = keyMapperManager.getKeyMapping(rightKey);

                    // Inverse of the set mapping: no mappings give 0, a mutual swap gives 1,
                    // right-to-left only gives 2, and left-to-right only gives 3. Any other
                    // combination also gives 3.
                    if (leftKeyInfo == null && rightKeyInfo == null)
                        return 0;
                    if (leftKeyInfo != null && leftKeyInfo.getTargetKey() == rightKey && rightKeyInfo != null && rightKeyInfo.getTargetKey() == leftKey)
                        return 1;
                    if (leftKeyInfo != null && leftKeyInfo.getTargetKey() == rightKey && rightKeyInfo == null)
                        return 3;
                    if (leftKeyInfo == null && rightKeyInfo != null && rightKeyInfo.getTargetKey() == leftKey)
                        return 2;
                    return 3;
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

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find KeyMapper class");
            if (Build.VERSION.SDK_INT >= 23) {
                Class<?> c = null;
                try {
                    // Without the key mapper on API 23 and later, the property is read by
                    // reflection on SystemProperties.get with default "0". Any reflection failure
                    // gives -36.
                    c = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method get = null;
                try {
                    get = c.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                String key_custom;
                try {
                    key_custom = (String) (get.invoke(c, "persist.bluebird.key_custom", "0"));
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                // The property text is parsed as the format number. Non-numeric text throws
                // NumberFormatException out of this method.
                if (key_custom == null) return -36;
                else return Integer.parseInt(key_custom);
            } else {
                // Before API 23 the same property comes from the custom service. A RemoteException
                // gives 0, and a null service or an empty property falls through to the final 0.
                try {
                    ICustomService iCustomService = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (iCustomService != null) {
                        String key_custom;
                        try {
                            key_custom = iCustomService.getBBProperty("persist.bluebird.key_custom");
                        } catch (RemoteException e1) {
                            return 0;
                        }
                        if (key_custom != null && !key_custom.equals(""))
                            return Integer.parseInt(key_custom);
                    }
                } catch (Exception e1) {
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                } catch (NoClassDefFoundError e1) {
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                }
            }
        }
        return 0;
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int mode) {
        Logger.log(3, true, TAG, "BC_SetBarcodeTriggerMode");

        if ((mode > 3) || (mode < 0)) {
            Logger.log(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        // The mode is sent by name from modeNames in the "value" field of barcode parameter 503,
        // so 2 goes out as "Edge".
        return protocol.barcodeSetParamStr(503, "value", modeNames[mode]);
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        Logger.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        String mode = protocol.barcodeGetParamStr(503, "value");
        if (mode == null) return -1;
        // The returned name is matched against modeNames. The codes "-36" and "-35" pass through
        // as numbers, and any other text gives -1.
        for (int i = 0; i < modeNames.length; i++) {
            if (modeNames[i].equals(mode))
                return i;
        }
        if ("-36".equals(mode))
            return -36;
        if ("-35".equals(mode))
            return -35;
        return -1;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int switchState) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if ((switchState != 0) && (switchState != 1)) {
            Logger.log(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }

        if (!isSerialReady()) return -7;

        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        // Parameter 572 is written as "0" or "1".
        return protocol.barcodeSetParamStr(572, "value", Integer.toString(switchState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;

        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        // Parameter 572 is read back as an int by barcodeGetParamInt.
        return protocol.barcodeGetParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int number) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        // Values 1 to 10 are accepted and written to parameter 573.
        if ((number > 10) || (number < 1)) {
            Logger.log(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeSetParamStr(573, "value", Integer.toString(number));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanNumber");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        String mode = protocol.barcodeGetParamStr(573, "value");
        if (mode == null) return -1;

        if ("-36".equals(mode))
            return -36;
        if ("-35".equals(mode))
            return -35;

        // Any reply other than the two error codes is parsed as an integer, so non-numeric text
        // throws.
        return Integer.parseInt(mode);
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int type) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if ((type != 0) && (type != 1)) {
            Logger.log(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        // Parameter 574 is written as "0" or "1".
        return protocol.barcodeSetParamStr(574, "value", Integer.toString(type));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeGetParamInt(574, "value");
    }

    @Override
    public int BC_SetBarcodeParam(int paramNumber, String param) {
        Logger.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        // Raw parameter write with no value check, guarded only by the host battery and busy
        // checks.
        return protocol.barcodeSetParameter(paramNumber, param);
    }

    @Override
    public String BC_GetBarcodeParam(int paramNumber) {
        Logger.log(3, true, TAG, "BC_GetBarcodeParam");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return Integer.toString(-12);
        }
        if (!isSerialReady()) return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        // Guard failures come back as their codes in text.
        return protocol.barcodeGetParameter(paramNumber);
    }

    /**
     * Rebinds the instance to a new context and handler. It sets initialized, recreates the helper
     * if missing and clears the version cache. A present protocol that reports its sled available
     * is reinitialized with the same pair.
     */
    private void reInit(Context context, Handler handler) {
        Logger.log(3, true, TAG, "reInit");
        if ((context == null) || (handler == null)) {
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
        } else {
            this.context = context;
            this.handler = handler;

            initialized = true;
            hostSerialNumber = null;
            if (helper == null) helper = new ReaderWorker();
            if ((protocol != null) && (protocol.isSledAvailable()))
                protocol.reInit(this.context, this.handler);
        }
    }

    private boolean isAvailable() {
        if (!initialized)
            Logger.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        return initialized;
    }

    private boolean isSerialPresent() {
        if (protocol == null) {
            Logger.log(0, true, TAG, "Serial is not exist");
            return false;
        }
        return true;
    }

    private boolean isSDConnected() {
        Logger.log(3, true, TAG, "isSDConnected");
        int result = 0;
        // Counts as connected only when command 8 answers exactly 1. On protocol versions other
        // than 1 and 2, result stays 0 and the sled counts as disconnected. Each call sends a sled
        // command.
        int protocolVersion = protocol.getProtocolVersion();

        switch (protocolVersion) {
            case 2:
                result = processSdCmdE710((byte) 8);
                break;
            case 1:
                result = processSdCmd((byte) 8);
                break;
        }

        return (result == 1);
    }

    private boolean isRFIDMode() {
        Logger.log(3, true, TAG, "isRFIDMode");
        // Trigger mode 0 is RFID mode. A negative code from SD_GetTriggerMode also counts as not
        // RFID, so inventory starts return -6.
        int mode = SD_GetTriggerMode();
        return (mode == 0);
    }

    private int getBoardType() {
        Logger.log(3, true, TAG, "getBoardType");
        // Returns 0 for sleds older than 20161104, otherwise command 25 through the version-1
        // wrapper.
        if (!isVersionAtLeast(20161104))
            return 0;
        return processSdCmd((byte) 25);
    }

    private boolean checkHotswapState() {
        Logger.log(3, true, TAG, "checkHotswapState");
        return protocol.isHotSwapState();
    }

    private boolean isSerialReady() {
        return isAvailable() && isSerialPresent();
    }

    private boolean isCommandProcessing() {
        if (null != protocol) {
            // Only protocol state 0 counts as idle. Any other state, or a null protocol, makes
            // callers return -4.
            boolean state = (protocol.getState() == 0);
            if (!state) {
                Logger.log(0, true, TAG, "Can't process command. Other command is processing. "
                        + protocol.getState());
                Logger.log(0, true, TAG, "Current state = " + protocol.getState());
            }
            return !state;
        } else
            return true;
    }

    private boolean isCommandBlocked() {
        // The protocol's pending flag blocks new commands. A null protocol is not treated as
        // blocked here; isSerialPresent handles that case.
        if ((null != protocol) && (protocol.isPendingFlag())) {
            Logger.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, TAG, "Current state = " + protocol.getState());
            return true;
        } else {
            return false;
        }
    }

    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, TAG, "checkKillPassword");
        // Exactly 8 characters are required; the characters themselves are not checked.
        if ((killPassword != null) && (killPassword.length() == 8)) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "killPassword length error. Correct length = "
                    + "SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, TAG, "checkAccessPassword");
        // Exactly 8 characters are required, the same rule as the kill password.
        if ((accessPassword != null) && (accessPassword.length() == 8)) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "accessPassword length error. Correct length = "
                    + "SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkMemType(int memType) {
        Logger.log(3, true, TAG, "checkMemType");
        // Memory types 0 to 3 inclusive pass.
        if ((memType > 3) || (memType < 0)) {
            Logger.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private String processSbStringCmd(byte command) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSbCmdString(command);
    }

    private int processSbCmd(byte command) {
        Logger.log(3, true, TAG, "processSBCmd b");
        return protocol.processSbCmd(command);
    }

    private int processSbArrayCmd(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmd b[]");
        return protocol.processSbCmdData(command, data);
    }

    private int processSdCmd(byte command) {
        Logger.log(3, true, TAG, "processSDCmd b");
        int result = protocol.processSdCmd(command);
        // For sled type 1 a raw result of 22 is reported as -36, while other sled types pass 22
        // through. The numeric wrappers below repeat this mapping.
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdPairCmd(byte command, byte param) {
        Logger.log(3, true, TAG, "processSDCmd b b");
        int result = protocol.processSdCmdWithParam(command, param);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdArrayCmd(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmd b b[]");
        int result = protocol.processSdCmdWithPayload(command, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private String processSdStringCmd(byte command) {
        Logger.log(3, true, TAG, "processSDCmdString b");
        String result = protocol.processSdCmdString(command);

        // Error codes in text form become readable strings: "-1" gives "Error" and "-32" gives
        // "Timeout error". Any other text, including other negative codes, passes through.
        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    private String processSbStringCmdByCode(byte cmdCode) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        // Version-2 SB string command through processSBCmdString, without the text mapping that
        // the SD string wrappers apply.
        return protocol.processSBCmdString(cmdCode);
    }

    private int processSbCmdE710(byte cmdCode) {
        Logger.log(3, true, TAG, "processSBCmdE710 b");
        int result = protocol.processSBCmd(cmdCode);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSbArrayCmdE710(byte cmdCode, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmdE710 b[]");
        int result = protocol.processSBCmdWithData(cmdCode, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdCmdE710(byte cmdCode) {
        Logger.log(3, true, TAG, "processSDCmdE710 b");
        int result = protocol.processSDCmd(cmdCode);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdPairCmdE710(byte cmdCode, byte param) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b");
        int result = protocol.processSDCmdWithByte(cmdCode, param);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdArrayCmdE710(byte cmdCode, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b[]");
        int result = protocol.processSDCmdWithData(cmdCode, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private String processSdStringCmdE710(byte commandCode) {
        Logger.log(3, true, TAG, "processSDCmdStringE710 b");
        String result = protocol.processSDCmdString(commandCode);

        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    // Picks the power limit by the command's class and code
    private int dispatchByHostSerial(int cmdCode) {

        // Applies the region's power cap after checking that the host serial allows the region's
        // class. cmdCode is a region index, and toCmdCategory gives its class. Class 7 caps at 26.
        // Class 0 picks by index: 35 gives 14, 33 gives 20, 28, 22 and 10 give 26, 34 gives 27, 19
        // gives 22, others 30. Class 1 gives 26 for 36 or 37, else 30. Classes 3, 6 and 8 give 24,
        // 17 and 27; anything else gives 30.
        int cmdClass;

        cmdClass = protocol.toCmdCategory(cmdCode);

        String hostSerial = SD_GetHostSerialNumber();
        // A null host serial skips the region check, and only the cap is applied. A disallowed
        // region returns -1 with no write.
        if (hostSerial != null) {
            if (!checkHf550xRegion(cmdClass, hostSerial))
                return -1;
        }

        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int dispatchBySdString(int cmdCode) {

        int cmdClass;

        cmdClass = protocol.toCmdCategory(cmdCode);

        // Version-1 form of the same cap table, checking the sled serial with checkRfr900Region.
        // Failed reads arrive as "Error" or "Timeout error", which that checker allows because
        // they lack its base marker.
        String sdHostModel = processSdStringCmd((byte) 9);
        if (sdHostModel != null) {
            if (!checkRfr900Region(cmdClass, sdHostModel))
                return -1;
        }

        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int dispatchBySdStringE710(int cmdCode) {

        int cmdClass;

        // Version-2 form: classes come from toCmdCategoryAlt and the serial from the E710 string
        // command. checkRfr901Region rejects text with no known marker, such as "Error", so a
        // failed read returns -1.
        cmdClass = protocol.toCmdCategoryAlt(cmdCode);

        String sdHostModel = processSdStringCmdE710((byte) 9);
        if (sdHostModel != null) {
            if (!checkRfr901Region(cmdClass, sdHostModel))
                return -1;
        }

        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int reportCommandStatus() {

        // Returns the raw command-8 reply. On -32 or -1 the link is reopened first, and the reopen
        // result is only logged; SD_Connect then queries the state again.
        int rs = processSdCmd((byte) 8);

        if ((rs == -32) || (rs == -1)) {
            boolean r = protocol.openIntegrated();

            Logger.log(1, true, TAG, "ret = " + rs + ", op status = " + r);
        }

        return rs;
    }

    private boolean isRfr901Supported() {

        // The first eight characters of the build display id are read as a YYYYMMDD date. API 26
        // and later always pass. API 22, 23 and 25 need a date after their own cutoff, so 20180130
        // passes on API 22 but not on API 23. Any other API level fails.
        String display = SystemProperties.get("ro.build.display.id").substring(0, 8);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O(8.0) and onwards
            return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {  // Android LOLLIPOP MR1(5.1.x) image
            if (Integer.parseInt(display) > 20180129) // YYYYMMDD
                return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {  // Android MarshMallow(6.0.x) image
            if (Integer.parseInt(display) > 20180130) // YYYYMMDD
                return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {  // Android Nougat MR1(7.1.x) image
            if (Integer.parseInt(display) > 20180208) // YYYYMMDD
                return true;
        }

        Logger.log(0, true, TAG, "RFR901 is not available with current image version. Please update the version to use RFR901.");

        return false;
    }

    private boolean isVersionAtLeast(int version) {
        // Compares the cached sled version string with a date-style number, fetching the string
        // with SD_GetVersion when the cache is empty.
        if (hostSerialNumber == null)
            hostSerialNumber = SD_GetVersion();

        String shortVersion = null;
        if ((hostSerialNumber != null) && (hostSerialNumber.length() >= 15)) {
            shortVersion = hostSerialNumber.substring(0, 15);

            try {
                // Characters 7 to 14 of the 15-character prefix are read as an eight-digit number,
                // so "20161110" passes a check for 20161104. Non-digits there are logged and give
                // false.
                if (Integer.parseInt(shortVersion.substring(7, shortVersion.length())) >= version)
                    return true;
            } catch (NumberFormatException e) {
                Logger.log(0, true, TAG, "NumberFormatException");
            }
        } else {
            // A string shorter than 15 characters, such as "Error", clears the cache so the next
            // call asks the sled again.
            hostSerialNumber = null;
        }
        return false;
    }

    private int getBatteryLevel() {
        // Reads the host's sticky ACTION_BATTERY_CHANGED intent by registering a null receiver. It
        // returns EXTRA_LEVEL unscaled, or 0 when the extra is absent; from API 26 the
        // exported-receiver flag is passed.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = null;

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            Logger.log(3, true, TAG, "A14::Serial::checkBatteryLevel");
            batteryStatus = context.registerReceiver(null, iFilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, iFilter);
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    private boolean hasRfr901ImageFile(String fileName) {
        // Loads the whole file into memory and checks whether its last 15 bytes, read as
        // characters, contain either model marker. A missing file, or one of 15 bytes or fewer,
        // fails.
        File file = new File(fileName);

        if (!file.exists())
            return false;

        byte[] buf = new byte[(int) file.length()];

        try {
            FileInputStream fis = new FileInputStream(file);

            fis.read(buf);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final int VERSION_STR_LENGTH = 15;
        if (buf.length > VERSION_STR_LENGTH) {

            byte[] versionBytes = new byte[VERSION_STR_LENGTH];

            System.arraycopy(buf, (buf.length - VERSION_STR_LENGTH), versionBytes, 0, VERSION_STR_LENGTH);

            String versionStr = bytesToHexString(versionBytes);

            if (versionStr != null) {
                if (versionStr.contains("RFR900") || versionStr.contains("RFR901"))
                    return true;
            }
        }

        return false;
    }

    private boolean hasRfr901ImageUri(Uri uri) {
        InputStream is = null;

        // An unopenable uri or a null stream returns false. The stream is closed in all paths
        // after reading.
        try {
            ContentResolver contentResolver = context.getContentResolver();

            is = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;
        }

        if (is == null)
            return false;

        byte[] buf = null;
        try {
            // The whole stream is read into the buffer, and the same 15-byte trailer check as the
            // file variant follows.
            buf = IndyUpdater.readAll(is);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final int VERSION_STR_LENGTH = 15;
        if (buf.length > VERSION_STR_LENGTH) {

            byte[] versionBytes = new byte[VERSION_STR_LENGTH];

            System.arraycopy(buf, (buf.length - VERSION_STR_LENGTH), versionBytes, 0, VERSION_STR_LENGTH);

            String versionStr = bytesToHexString(versionBytes);

            if (versionStr != null) {
                if (versionStr.contains("RFR900") || versionStr.contains("RFR901"))
                    return true;
            }
        }

        return false;
    }

    private String bytesToHexString(byte[] src) {
        // Each byte is formatted as two hex digits, parsed back with ByteUtil.parseInt in radix
        // 16, and appended as a char. The image checks then search the result as text.
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < src.length; i++) {
            String temp = String.format("%02X", src[i]);

            stringBuilder.append((char) ByteUtil.parseInt(temp, 16));
        }

        return stringBuilder.toString();
    }


    /**
     * RF 리드 영역 변경 가능 여부 확인 (HF550X)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkHf550xRegion(int regionType, String serialStr) {
        boolean isAvailable = false;

        // Classes 0 to 9 are each tied to host-serial markers. A class whose markers are missing
        // logs and returns false, and any class outside 0 to 9 fails. For classes 0, 1 and 3, a
        // first marker allows the region at once before a second marker is tried.
        switch (regionType) {
            case 0: // FCC
                isAvailable = serialStr.contains("HF550XANLHNR");

                if (isAvailable) {
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to FCC");
                    return false;
                }
                break;
            case 1: // EU
                isAvailable = serialStr.contains("HF550XANLHWR") || serialStr.contains("HF550XANLCR");

                if (isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRW");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("HF550XRJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_1");
                    return false;
                }
                break;
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("HF550XANLBJ2R");

                if (isAvailable) {
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("HF550XRC");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("HF550XREG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("HF550XRDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("HF550XRMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("HF550XRCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("HF550XRIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to other region except IL.");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * RF 리드 영역 변경 가능 여부 확인 (RFR900)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkRfr900Region(int regionType, String serialStr) {
        boolean isAvailable = false;

        // Serials without the base model marker are allowed for any region, and so are serials
        // where that marker is followed by a dash. The class checks below apply only to the
        // remaining serials.
        isAvailable = serialStr.contains("RFR900");

        if (!isAvailable) {
            return true;
        }

        isAvailable = serialStr.contains("RFR900-");

        if (isAvailable) {
            return true;
        }

        switch (regionType) {
            case 0: // FCC
                isAvailable = serialStr.contains("RFR900N")
                        || serialStr.contains("RFR900SN")
                        || serialStr.contains("RFR901N")
                        || serialStr.contains("RFR901SN")
                        || serialStr.contains("RFR971N")
                        || serialStr.contains("RFR971SN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to FCC");
                    return false;
                }
                break;
            case 1: // EU
                isAvailable = serialStr.contains("RFR900W")
                        || serialStr.contains("RFR900SW")
                        || serialStr.contains("RFR901W")
                        || serialStr.contains("RFR901SW")
                        || serialStr.contains("RFR971W")
                        || serialStr.contains("RFR971SW");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("RFR900J1")
                        || serialStr.contains("RFR900SJ1")
                        || serialStr.contains("RFR901J1")
                        || serialStr.contains("RFR901SJ1")
                        || serialStr.contains("RFR971J1")
                        || serialStr.contains("RFR971SJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_1");
                    return false;
                }
                break;
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("RFR900J2")
                        || serialStr.contains("RFR900SJ2")
                        || serialStr.contains("RFR901J2")
                        || serialStr.contains("RFR901SJ2")
                        || serialStr.contains("RFR971J2")
                        || serialStr.contains("RFR971SJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("RFR900C")
                        || serialStr.contains("RFR900SC")
                        || serialStr.contains("RFR901C")
                        || serialStr.contains("RFR901SC")
                        || serialStr.contains("RFR971C")
                        || serialStr.contains("RFR971SC");

                // A serial that matches the China markers but carries the Chile marker is refused
                // for class 4, because the shorter China marker also matches Chile serials.
                if (!isAvailable || serialStr.contains("RFR900CL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("RFR900EG")
                        || serialStr.contains("RFR900SEG")
                        || serialStr.contains("RFR901EG")
                        || serialStr.contains("RFR901SEG")
                        || serialStr.contains("RFR971EG")
                        || serialStr.contains("RFR971SEG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("RFR900DZ")
                        || serialStr.contains("RFR900SDZ")
                        || serialStr.contains("RFR901DZ")
                        || serialStr.contains("RFR901SDZ")
                        || serialStr.contains("RFR971DZ")
                        || serialStr.contains("RFR971SDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("RFR900MA")
                        || serialStr.contains("RFR900SMA")
                        || serialStr.contains("RFR901MA")
                        || serialStr.contains("RFR901SMA")
                        || serialStr.contains("RFR971MA")
                        || serialStr.contains("RFR971SMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("RFR900CL")
                        || serialStr.contains("RFR900SCL")
                        || serialStr.contains("RFR901CL")
                        || serialStr.contains("RFR901SCL")
                        || serialStr.contains("RFR971CL")
                        || serialStr.contains("RFR971SCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("RFR900IL")
                        || serialStr.contains("RFR900SIL")
                        || serialStr.contains("RFR901IL")
                        || serialStr.contains("RFR901SIL")
                        || serialStr.contains("RFR971IL")
                        || serialStr.contains("RFR971SIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to other region except IL.");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * RF 리드 영역 변경 가능 여부 확인 (RFR901)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkRfr901Region(int regionType, String serialStr) {
        boolean isAvailable = false;

        // There is no allow-all rule for unknown text here; every class needs a marker. One
        // specific serial listed under class 0 is refused for class 1, although it also begins
        // with a class-1 marker.
        Logger.log(0, true, TAG, "isAvailableRegionE710::devType = " + regionType + " ,serialStr = " + serialStr);

        switch (regionType) {
            case 0: // FCC
                isAvailable = serialStr.contains("RFR901N")
                        || serialStr.contains("RFR901SN")
                        || serialStr.contains("RFR900N")
                        || serialStr.contains("RFR900SN")
                        || serialStr.contains("RFR901WLAUNBA011")
                        || serialStr.contains("RFR971N")
                        || serialStr.contains("RFR971SN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to FCC");
                    return false;
                }
                break;
            case 1: // EU
                isAvailable = serialStr.contains("RFR901W")
                        || serialStr.contains("RFR901SW")
                        || serialStr.contains("RFR900W")
                        || serialStr.contains("RFR900SW")
                        || serialStr.contains("RFR971W")
                        || serialStr.contains("RFR971SW");

                if (!isAvailable || serialStr.contains("RFR901WLAUNBA011")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("RFR901J1")
                        || serialStr.contains("RFR901SJ1")
                        || serialStr.contains("RFR900J1")
                        || serialStr.contains("RFR900SJ1")
                        || serialStr.contains("RFR971J1")
                        || serialStr.contains("RFR971SJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_1");
                    return false;
                }
                break;
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("RFR901J2")
                        || serialStr.contains("RFR901SJ2")
                        || serialStr.contains("RFR900J2")
                        || serialStr.contains("RFR900SJ2")
                        || serialStr.contains("RFR971J2")
                        || serialStr.contains("RFR971SJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("RFR901C")
                        || serialStr.contains("RFR901SC")
                        || serialStr.contains("RFR900C")
                        || serialStr.contains("RFR900SC")
                        || serialStr.contains("RFR971C")
                        || serialStr.contains("RFR971SC");

                // Chile serials also match the China markers, so the Chile marker is excluded for
                // class 4.
                if (!isAvailable || serialStr.contains("RFR901CL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("RFR901EG")
                        || serialStr.contains("RFR901SEG")
                        || serialStr.contains("RFR900EG")
                        || serialStr.contains("RFR900SEG")
                        || serialStr.contains("RFR971EG")
                        || serialStr.contains("RFR971SEG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("RFR901DZ")
                        || serialStr.contains("RFR901SDZ")
                        || serialStr.contains("RFR900DZ")
                        || serialStr.contains("RFR900SDZ")
                        || serialStr.contains("RFR971DZ")
                        || serialStr.contains("RFR971SDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("RFR901MA")
                        || serialStr.contains("RFR901SMA")
                        || serialStr.contains("RFR900MA")
                        || serialStr.contains("RFR900SMA")
                        || serialStr.contains("RFR971MA")
                        || serialStr.contains("RFR971SMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("RFR901CL")
                        || serialStr.contains("RFR901SCL")
                        || serialStr.contains("RFR900CL")
                        || serialStr.contains("RFR900SCL")
                        || serialStr.contains("RFR971CL")
                        || serialStr.contains("RFR971SCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("RFR901IL")
                        || serialStr.contains("RFR901SIL")
                        || serialStr.contains("RFR900IL")
                        || serialStr.contains("RFR900SIL")
                        || serialStr.contains("RFR971IL")
                        || serialStr.contains("RFR971SIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ISRAEL");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * 세팅 값 백업 또는 원복 함수
     * <p>
     *  - 단말기를 새로운 세팅 값으로 사용할 시 기존 세팅 값을 백업해 두었다가 모든 작업이 끝난 뒤 원래대로 돌려놓아야 하는 경우 사용함.
     *  - 백업한 뒤 원복을 해야 함.
     * @param IsBackup 입력 값이 true 이면 백업, false 이면 원복함.
     * @return int 작업 성공시 0, 실패시 오류 값을 반환함.
     */
    private int syncSettings(boolean IsBackup) {
        // Backup reads each value, stores it in the holder, then writes a temporary value before
        // moving on. The first negative read or nonzero write returns that code, leaving earlier
        // overrides in place and the backed-up flag unset.
        if (IsBackup) {
            if (stateHolder == null) {
                stateHolder = new DeviceSettings();
            }

            int value = protocol.getRegSetting2(33);

            if (value < 0) {
                return value;
            }

            stateHolder.setInterfaceMode(value);

            value   = protocol.getRegSetting2(26);

            if (value < 0) {
                return value;
            }

            stateHolder.setTriggerMode(value);

            value   = protocol.getRegSetting2(28);

            if (value < 0) {
                return value;
            }

            stateHolder.setTriggerTimeout(value);

            // Register 33 is overridden with q 1 and bounds 0 and 15, after its value and the
            // bounds from registers 26 and 28 were saved.
            int ret = protocol.setRegSetting2(
                    33,
                    Integer.toString(1),
                    Integer.toString(0),
                    Integer.toString(15),
                    "0");

            if (ret != 0) {
                return ret;
            }

            String serialStr = protocol.getSetting2(52);

            value = ("".equals(serialStr)) ? -1 : ByteUtil.toInt(serialStr);

            if (value < 0) {
                return value;
            }

            stateHolder.setTerminator(value);

            // Setting 52, the id RF_SetDutyCycle writes, is set to 0.
            ret     = protocol.setSetting2(
                    52,
                    Integer.toString(0)
            );

            if (ret != 0) {
                return ret;
            }

            value   = protocol.getRegSetting2(19);

            if (value < 0) {
                return value;
            }

            stateHolder.setThreadTime(value);

            // Register 19, the id of RF_SetDwelltime, is set to 50, the lowest value that setter
            // accepts.
            ret = protocol.setRegSetting2(
                    19,
                    Integer.toString(50),
                    null,
                    null,
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            value = protocol.getRegSetting2(31);

            if (value < 0) {
                return value;
            }

            stateHolder.setClockSetting(value);

            // Register 31 is set to 300, which on the ×10 scale RF_SetRadioPowerState uses for
            // version 1 equals its 30 dBm maximum.
            ret = protocol.setRegSetting2(
                    31,
                    Integer.toString(300),
                    null,
                    null,
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            value   = protocol.getRegSetting2(40);

            if (value < 0) {
                return value;
            }

            stateHolder.setBeepLed(value);

            // Register 40, the id RF_SetToggle writes, is set to 1.
            ret     = protocol.setRegSetting2(
                    40,
                    Integer.toString(0x0001),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            serialStr   = protocol.getSetting2(39);
            value  = ("".equals(serialStr)) ? -1 : ByteUtil.toInt(serialStr);

            if (value < 0) {
                return value;
            }

            stateHolder.setInterfaceConfig(value);

            // Setting 39, the id of RF_SetSelectionFlag, is set to 3, the top value that setter
            // accepts.
            ret = protocol.setSetting2(
                    39,
                    Integer.toString(3)
            );

            if (ret != 0) {
                return ret;
            }

            // The flag is set only after every override succeeded.
            stateHolder.setBackedUp(true);
        } else {
            // A restore with no holder succeeds without writing anything.
            if (stateHolder == null) {
                return 0;
            }

            int ret;

            // Restore writes the saved values back in the same order as the backup and stops at
            // the first nonzero write. The values saved from registers 26 and 28 go back into
            // register 33's bound fields.
            ret = protocol.setRegSetting2(
                    33,
                    Integer.toString(stateHolder.getInterfaceMode()),
                    Integer.toString(stateHolder.getTriggerMode()),
                    Integer.toString(stateHolder.getTriggerTimeout()),
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting2(
                    52,
                    Integer.toString(stateHolder.getTerminator())
            );

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setRegSetting2(
                    19,
                    Integer.toString(stateHolder.getThreadTime()),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            // The saved register-31 reading is multiplied by 10 before writing, the version-1
            // scale of RF_SetRadioPowerState; a saved 30 is written as "300".
            ret = protocol.setRegSetting2(
                    31,
                    Integer.toString(stateHolder.getClockSetting() * 10),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setRegSetting2(
                    40,
                    Integer.toString(stateHolder.getBeepLed()),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting2(
                    39,
                    Integer.toString(stateHolder.getInterfaceConfig())
            );

            if (ret != 0) {
                return ret;
            }

            // The flag is cleared and the holder emptied only after all six writes succeeded.
            stateHolder.setBackedUp(false);

            stateHolder.clear();
        }

        return 0;
    }

    /**
     * RF Power 를 설정함.
     * 범위: 0 ~ 30
     *
     * @param rfPower 0 ~ 30
     * @return int
     */
    private int setRfPowerLimit(int rfPower) {

        Logger.log(3, true, TAG, "RF_SetPowerLimitation");

        // Caps 0 to 30 pass. The full guard chain runs again here, so each cap sends another
        // connection query.
        if (rfPower < 0 || rfPower > 30) {
            Logger.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        } else if (isCommandBlocked()) {
            return -4;
        } else if (isCommandProcessing()) {
            return -4;
        } else if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // When OEM setting 44 already equals the requested cap, nothing is written.
                // Otherwise setting 43 gets the cap scaled by 10 on version 1 and by 100 on
                // version 2, so 26 becomes "260" or "2600".
                if (protocol.getOemSetting2(44) == rfPower) {
                    return 0;
                }

                return protocol.setOemSetting2(
                        43,
                        Integer.toString(rfPower * 10)
                );
            case 2:
                if (protocol.getOemSetting(44) == rfPower) {
                    return 0;
                }

                return protocol.setOemSetting(
                        43,
                        Integer.toString(rfPower * 100)
                );
        }

        return -1;
    }

    /**
     * IMPJ M775 인증을 수행함.
     *
     * @param authKey 인증 값
     * @return int
     */
    public int RF_IMPJ_M775_Authenticate(String authKey) {
        Logger.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");

        // Version 2 only. authKey is passed to imjAuthenticate unchecked, and version 1 returns
        // -36.
        if (!isSerialReady()) {
            return -7;
        } else if (isCommandProcessing()) {
            return -4;
        } else if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.imjAuthenticate(authKey);
        }

        return -1;
    }

    /**
     * check_ND_TamType.
     *
     * @param type TAM Type 체크할 타입
     * @return int type 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdTamType(int type) {
        Logger.log(3, true, TAG, "check_ND_TamType");

        // Only types 1 and 2 pass.
        if (type > 2 || type < 1) {
            Logger.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_KeyData.
     *
     * @param keyData 인증시 필요한 정보
     * @return int keyData 의 길이가 32 가 아닌 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdKeyData(String keyData) {
        Logger.log(3, true, TAG, "check_ND_KeyData");

        // Only a 32-character key passes. A 16-character key returns -3 without a log line.
        int keyDataLength = keyData.length();
        int FixedKeyDataLength = 32;

        if ((keyDataLength % 8 != 0) || keyDataLength != FixedKeyDataLength) {
            return -3;
        }

        Logger.log(3, true, TAG, "RFkeyData length = " + keyDataLength);

        return 0;
    }

    /**
     * check_ND_MemType.
     *
     * @param memtype ND mem type
     * @return int memtype 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdMemType(int memtype) {
        Logger.log(3, true, TAG, "check_ND_MemType");

        // Memory types 1 to 3 pass; type 0, accepted by checkMemType, fails here.
        if (memtype > 3 || memtype < 1) {
            Logger.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_PtrPos.
     *
     * @param Ptrpos TAM Block 포인터 위치
     * @return int Ptrpos 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdPtrPos(int Ptrpos) {
        Logger.log(3, true, TAG, "check_ND_PtrPos");

        // Only 0 or 1 passes.
        if (Ptrpos > 1 || Ptrpos < 0) {
            Logger.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_PtrLen.
     *
     * @param PtrLen ND Mem Len
     * @return int PtrLen 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdPtrLen(int PtrLen) {
        Logger.log(3, true, TAG, "check_ND_PtrLen");

        // Only 0 or 1 passes.
        if (PtrLen > 1 || PtrLen < 0) {
            Logger.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }

        return 0;
    }

    /**
     * RF 모듈 명을 리턴함.
     *
     * @return String 모듈 명
     */
    public String getModuleName() {
        Logger.log(3, true, TAG, "getModuleName");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        } else if (isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        // Version 1 maps two known values of OEM setting 77 to module names, and anything else to
        // "Not Supported API". Version 2 always gives that text, and other versions give "Error".
        switch (protocol.getProtocolVersion()) {
            case 1:
                int devId = protocol.getOemSetting2(77);

                if (devId == 4326160) {
                    return "BURM900";
                }

                if (devId == 5374732) {
                    return "IDRO900";
                }
                break;
            case 2:

                break;
            default:
                return "Error";
        }

        return "Not Supported API";
    }
}
