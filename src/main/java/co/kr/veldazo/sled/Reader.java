package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Shared reader that routes each RF call by protocol version: 2 uses the
 * getOemSetting/getRegSetting/setRegEnableChannels family, 1 uses the "2"-suffixed family, and any
 * other version returns -1, -16 or null. Codes in order of checks: -3 argument out of range, -7
 * serial not ready, -4 command blocked or processing, -5 SD not connected.
 */
public class Reader extends AbstractReader implements ISerialManager
{
    private static final String TAG = Reader.class.getSimpleName();
    private static final String[] modeNames = { "Level", "Pulse", "Edge", "Autostand" };

    private static final Object lock = new Object();
    private static Reader instance = null;

    private SerProtocol protocol;
    private Context context;
    private Handler handler;
    private int clientId;

    private boolean initialized = false;
    private String hostSerialNumber;

    private DeviceSettings stateHolder;
    private ReaderWorker helper;

    /**
     * With a null context or handler, initialized stays false and stateHolder is never created,
     * yet the object is still built; getReader never reaches this with nulls.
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
                // This lock is taken while the class monitor is already held by the synchronized
                // getReader, so code synchronizing on it is kept out during the stop and rebind.
                synchronized ( lock )
                {
                    // Inventory state 2 is stopped before rebinding, so the instance is handed to
                    // the new context and handler with no inventory still running.
                    if ( instance.protocol != null && instance.protocol.getInventoryState() == 2 )
                        instance.RF_StopInventory();

                    instance.updateContext(context, handler);
                }
            }
            return instance;
        }

        Logger.log(0, true, TAG, "getReader argument Error");
        return null;
    }

    @Override
    public int RF_SetEnableChannels(int kind, String[] channelsNames)
    {
    	Logger.log(3, true, TAG, "RF_SetEnableChannels");

        // Unlike most setters below, isCommandBlocked is not consulted here.
        if ( !isSerialReady() )
            return -7;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        // kind is used directly as the region index, without a range check.
        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;

            // Type 1 applies the host-device power limitation, other types the E710 one; any
            // nonzero result aborts with -1 before the channels are written.
            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = setRegionPowerLimitationHostDevE710(kind);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = setRegionPowerLimitationE710(kind);
            }

            if (ret != 0) return -1;

            return protocol.setRegEnableChannels(65, kind, channelsNames);
        }

        if ( protoVer != 1 )
            return -16;

        int ret = setRegionPowerLimitation(kind);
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
    	Logger.log(3, true, TAG, "RF_SetEnableChannels");

        int value;
        if ( !isSerialReady() )
            return -7;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;
        // The index is taken before the version check and passed on without a range check.
        value = protocol.getRegionIndex(country);

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;

            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = setRegionPowerLimitationHostDevE710(value);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = setRegionPowerLimitationE710(value);
            }

            if (ret != 0) return -1;
            return protocol.setRegEnableChannels(65, value, channelsNames);
        }

        if ( protoVer != 1 )
            return -16;

        int ret = setRegionPowerLimitation(value);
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
    	Logger.log(3, true, TAG, "RF_SetRegionISO");

        if ( !isSerialReady() )
            return -7;

        // Blocked and processing both return -4, so callers cannot tell them apart.
        if ( isCommandBlocked() )
            return -4;

        if ( isCommandProcessing() )
            return -4;

        if ( !isSDConnected() )
            return -5;

        int value = protocol.getRegionIndex(country);
        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int ret;
            // The range check comes before the power limitation, so an unknown country writes
            // nothing and returns -3.
            if ( value > 38 || value < 0 ) {
                Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
                return -3;
            }
            // The power limitation is applied first; if it fails, -1 is returned and the region
            // setting is left unchanged.
            if(getTypeInternal() == 1) {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                ret = setRegionPowerLimitationHostDevE710(value);
            }
            else {
                Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                ret = setRegionPowerLimitationE710(value);
            }
            if (ret != 0) return -1;
            // Protocol 2 writes OEM key 11 through setOemSetting, protocol 1 through
            // setOemSetting2; RF_checkRegionISO and RF_GetDefaultChannels read the same key.
            return protocol.setOemSetting(11, Integer.toString(value));
        }

        if ( protoVer != 1 )
            return -16;

        if ( value > 38 || value < 0 )
        {
            Logger.log( 0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER" );
            return -3;
        }

        int ret = setRegionPowerLimitation(value);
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
    	Logger.log(3, true, TAG, "RF_checkRegionISO");

        // Out-of-range names return false without querying the device. No readiness checks are
        // made before the protocol calls.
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

        // Only serial readiness is checked; a busy or disconnected device is not rejected here.
        if ( !isSerialReady() )
            return null;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            String[] regEnableChannels = protocol.getRegEnableChannels();
            // drop a trailing "00" from channel names longer than four characters
            for (int i = 0; i < regEnableChannels.length; i++) {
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
    	Logger.log(3, true, TAG, "RF_GetDefaultChannels");

        if ( !isSerialReady() )
            return null;

        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int regionId = protocol.getOemSetting(11);
            // Protocol 2 maps the region through toCmdCategoryAlt, protocol 1 through
            // toCmdCategory; the two are not interchangeable.
            int curReg = protocol.toCmdCategoryAlt(regionId);
            // The region is compared against the host serial number when getTypeInternal is 1,
            // otherwise against the device string from command 0x09. When that string is null the
            // check is skipped and the defaults are returned.
            if(getTypeInternal()==1) {
                String hostSerialNumber = SD_GetHostSerialNumber();
                if( hostSerialNumber != null && !checkHf550xRegion(curReg, hostSerialNumber))
                    return null;
            } else {
                String deviceInfo = processSdStringCmdE710((byte) 0x09);
                if(deviceInfo != null && !checkRfr901Region(curReg, deviceInfo)) return null;
            }
            return protocol.getRegDefaultChannels();
        }

        if ( protoVer != 1 )
            return null;

        int regionId = protocol.getOemSetting2(11);
        int curReg = protocol.toCmdCategory(regionId);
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
    	Logger.log(3, true, TAG, "RF_GetDutyCycle");

        if ( !isSerialReady() )
            return -7;

        int protoVer = protocol.getProtocolVersion();

        // Protocol 2 returns the register value as is, while protocol 1 treats an empty string as
        // a failed read and returns -1.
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

        // Range is 0 to 1000 ms inclusive and is checked before connection state.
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
    	Logger.log(3, true, TAG, "RF_SetAccessTimeout");

        // Range is 100 to 10000 ms inclusive.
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
            // Unlike the other protocol 2 reads, this uses getSetting and parses the string; an
            // empty string means the read failed.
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

        // Range is 6000 to 600000 ms inclusive.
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
            // Protocol 2 writes through setSetting, matching the getSetting read above.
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

        // Range is checked before any device state, so an out-of-range power returns -3 even when
        // the serial link is down.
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

        // Protocol 2 stores power in hundredths of a dBm, protocol 1 in tenths: 30 dBm is written
        // as "3000" on 2 and "300" on 1. RF_GetRadioPowerState returns that stored value, not dBm.
        if ( protoVer == 2 ) {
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

            // Only 0, 1 and 3 are accepted; 2 is rejected with -3.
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

        // Dynamic RF settings exist only on protocol 1; protocol 2 always answers -36 after the
        // connection checks pass.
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

        // Only 0 and 1 are accepted.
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

        // A null path returns -3 before any connection check.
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

        // Profile update is protocol 1 only; protocol 2 returns -36.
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
    	Logger.log(3, true, TAG, "RF_GetRFMode");

        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        int mode;
        int protoVer = protocol.getProtocolVersion();

        if ( protoVer == 2 ) {
            int escapeValue = protocol.getOemSetting(24);

            // Any OEM value outside the five known ones yields -1, the same as the
            // unsupported-version result.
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

        // Protocol 1 returns the stored value unmapped, because RF_SetRFMode writes the mode
        // number directly there.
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

        // Starts at 5 so that AUTO_SET on firmware older than the threshold falls through and
        // writes 5, which RF_GetRFMode reads back as mode 1 (DSB_ASK_2); the result is the write
        // status, not an error.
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
            if (mode > 4 || mode < 0) {
                Logger.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                return -3;
            }

            // Returns -37 during hotswap before any OEM write, after the range check.
            if (checkHotswapState()) return -37;

            // Mode to OEM value 24, the inverse of the table in RF_GetRFMode: 0 to 13, 1 to 5, 2
            // to 7, 3 to 11, 4 to 255. Keep both tables in step.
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
                    // Register 22 is read as an int, turned into its decimal string and parsed
                    // back, so the compare works on the same number, e.g. 205230904 passes and
                    // 205230903 keeps value 5.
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

        // Protocol 1 accepts only 0 to 3; AUTO_SET exists only on protocol 2.
        if ( mode > 3 || mode < 0 ) {
            Logger.log( 0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.DSB_ASK_2" );
            return -3;
        }

        // Protocol 1 stores the mode number itself, so an equal current value skips the write and
        // returns 0.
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

}
