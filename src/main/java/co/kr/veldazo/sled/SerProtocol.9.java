package co.kr.veldazo.sled;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Register reads and writes go out as CommandFactory frames through sendControlData, and a frame
 * that builds as null or empty counts as 0. Most setters add up the send results, so a positive
 * total does not show that every write succeeded.
 */
class SerProtocol extends BaseProtocol {
	private static final String TAG = SerProtocol.class.getSimpleName();

	int ackCount = 0;
	
	private boolean carrierInfoEnabled;
	int cmdParam1;
	int errorCode;
	int cmdParam2;
	
	private String frequency = null;

	String lastMessage;
	
	private Timer timeoutTimer;
	private TimerTask timeoutTask;

	protected final SerialHandler handler = new SerialHandler(this);

	int retryLimit = 2;
	int retryCount = 0;
	private boolean responseWaiting = false;
	private CopyOnWriteArrayList<byte[]> packetQueue;

	/**
	 * Only paramInt 68 to 71 issue a read, of registers 0x0911 to 0x0914 in that order; any other
	 * value leaves result at 0 and returns null after the state is restored. Null also comes back
	 * when the sled is unavailable or the status is null.
	 */
	protected String getRegSettingWrite(int paramInt)
	{
		int result = 0;
		
		Logger.log(3, true, TAG, "indyGetRegSettingWrite");

		if (!isSledAvailable()) {
			return null;
		}
		updateState(0, getState());
		updateState(0x200, 0);
		ReaderState.resetCarrierInfo();
		ReaderState.resetRegisterResponse(paramInt);
		
		switch (paramInt) 
		{
			case 68:
				result = readRegister(0x0911);
				Logger.log(3, true, TAG, "1.result = " +  result);
				break;
			case 69:
				result = readRegister(0x0912);
				Logger.log(3, true, TAG, "2.result = " + result);
				break;
			case 70:
				result = readRegister(0x0913);
				Logger.log(3, true, TAG, "3.result = " + result);
				break;
			case 71:
				result = readRegister(0x0914);
				Logger.log(3, true, TAG, "4.result = " + result);
				break;
			default:
				break;
		}

		if (result <= 0)
		{
			updateState(0, getState());
			return null;
		}
		
		startIndyResponseThread(0L);

		Logger.log(3, true, TAG, "end indyGetRegSettingWrite");
		
		if (getStatus() == null) {
			return null;
		}
		return getStatus();
	}
	
	/**
	 * Same register pair as enableSelectionMode, but bit 0x40 is never changed and no post-match
	 * setting is written. The custom flags are always cleared first.
	 */
	protected boolean enableCustomSelection(boolean paramBoolean, int category)
    {
        int result = 0;
        int mode = 0;

        Logger.log(3, false, TAG, "enableSelectionCustom");

        customFlag1 = false;
        customFlag2 = false;
        customFlag3 = false;
        customFlag4 = false;

        if (paramBoolean)
        {
          result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
                  RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
          
          // 0100 0000 0000 0001
          mode = 0x4001;
          RegisterBits.selectModeEnable(0x4001);
        } else {
          result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
                  RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0));
          
          RegisterBits.selectModeDisable(1);
          mode = 1;
        }

        Logger.log(3, false, TAG, "registerValue = " + mode);
        result += writeRegister(0x0901, mode);

        boolean retVal = (result > 0);
        return retVal;
    }
	
	// Inventory commands (18, 47) clear bit 0x40 of the mode, all other commands set it.
	protected boolean enableSelectionForInventory(boolean enable, int cmd)
	{
		int result = 0;
		int mode = 0;

		Logger.log(3, false, TAG, "enableSelectionForINV");
		
		if (enable) 
		{
			result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
					RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
			mode = 0x4001;
			RegisterBits.selectModeEnable(0x4001);
		} 
		else 
		{
			result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
					RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0));
			RegisterBits.selectModeDisable(1);
			mode = 1;
		}
		
		if ((cmd == 18) || (cmd == 47))
		{
			mode = mode & 0xFFBF;
			System.out.println("selection inventory");
		} 
		else 
		{
			mode = mode | 0x40;
			System.out.println("selection else cmd");
		}
		Logger.log(3, false, TAG, "registerValue = " + mode);
		result += writeRegister(0x0901, mode);

		// The two write results are summed, so true needs only a positive total, not two
		// successful writes.
		return result > 0;
	}
	
	protected boolean enableSelectionMode(boolean enable, int cmd) 
	{
		int result = 0;
        int mode = 0;

        Logger.log(3, false, TAG, "enableSelection");

        if (enable) 
        {
            result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
            		RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
            // 0100 0000 0000 0001
            mode = 0x4001;
            RegisterBits.selectModeEnable(0x4001);
        } else {
            result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
            		RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0)); 
            RegisterBits.selectModeDisable(1);
            mode = 1;
        }
        
        // Example: enabled with cmd 18 writes 0x4001, enabled with any other cmd writes 0x4041,
        // disabled with another cmd writes 0x41.
        if ((cmd == 18) || (cmd == 47)) 
        {
            mode = mode & 0xFFBF;
            System.out.println("selection inventory");
        } 
        else 
        {
            mode = mode | 0x40;
            System.out.println("selection else cmd");
        }
        Logger.log(3, false, TAG, "registerValue = " + mode);
        result += writeRegister(0x0901, mode);

        // A total of zero or less returns before the post-match setting is touched.
        if (result <= 0)
        {
            return false;
        }
        
        // Post-match is set only for the two module types checked below; for any other type it is
        // left as it was.
        int moduleType = getOemSetting2(77);
        if (moduleType == 4326160)
        {
            int curMCUFWVer = 0;
            try
            {
            	String getVer = processSdCmdString((byte) 0);
            	// The characters from index 7 up to the last one must parse as a number; any
            	// failure returns false although the selection registers are already written.
            	curMCUFWVer = Integer.parseInt(getVer.substring(7, getVer.length() - 1));
            }catch(Exception e){
            	e.printStackTrace();
                return false;
            }
            Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);
            // Firmware at or above 20211110 gets the requested setting; older firmware always has
            // post-match turned off.
            if (curMCUFWVer >= 20211110)
            {
                Logger.log(3, true, TAG, "BURM900 postMatch " + (enable == true ? "enable" : "disable"));
                applyPostMatch(enable);
            } 
            else 
            {
                Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
                applyPostMatch(false);
            }
        } 
        else if (moduleType == 5374732)
        {
            String modVer = Integer.toString(getRegSetting2(22));

            // Only the first six digits of the register value are compared. Example: 17121301
            // gives 171213, which passes the 171212 check.
            int curModuleFWVer = Integer.parseInt(modVer.length() >= 6 ? modVer.substring(0, 6) : modVer);
            Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);
            if (curModuleFWVer >= 171212)
            {
                Logger.log(3, true, TAG, "postMatch " + (enable == true ? "enable" : "disable"));
                applyPostMatch(enable);
            } 
            else 
            {
                Logger.log(3, true, TAG, "this fw version is not support postMatch");
                applyPostMatch(false);
            }
        }
        // true is returned whatever applyPostMatch reports.
        return true;
	}
	
	/**
	 * Post-match filtering is written only for exactly one criterion on memory type 1 with enable
	 * set; every other case, including enable false, writes 0 to 0x0911. The enabled path returns
	 * 0 regardless of write results, the other path returns that single write's result.
	 */
	public int applyPostMatch(boolean enable)
	    {
	        int result = 0;

	        Logger.log(4, false, TAG, "postMatch = " + enable);

	        if (this.selection != null) 
	        {
	            ArrayList<SelectionCriterias.Criteria> items = this.selection.getCriteria();
	            if ((items != null) && (items.size() == 1)) 
	            {
	                if ((items.get(0)).getSelectMemType() == 1) 
	                {
	                    if (enable) 
	                    {
	                        // The offset field takes the start position times 4, so a start
	                        // position of 6 gives an offset of 24.
	                        int regVal = RegisterBits.epcMatchCfgMatch(0) 
	                        		| 1
	                        		| RegisterBits.epcMatchCfgLen(items.get(0).getMaskBitCount()) 
	                        		| RegisterBits.epcMatchCfgOff(items.get(0).getSelectStartPosByte() * 4) 
	                        		| RegisterBits.epcMatchCfgRfu1(0);
	                        
	                        result = writeRegister(0x0911, regVal) - 1;
	                        
	                        short regAddr = 0x0912;
	                        
	                        writeMaskRegister(regAddr, items.get(0).getMaskBitCount(), items.get(0).getSelectMask());

	                        Logger.log(3, true, TAG, "postmatch::filter enable, mask = " + items.get(0).getSelectMask() + " ,start pos = " + (items.get(0).getSelectStartPosByte() * 4) + " ,bit cnt = " + (int) items.get(0).getMaskBitCount() +  " ,SelEndbit = " + (int) items.get(0).getSelectEndBit() 
	                        		+" ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "+RegisterBits.epcMatchCfgMatch(0)+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "+RegisterBits.epcMatchCfgLen(items.get(0).getSelectEndBit())+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "+RegisterBits.epcMatchCfgOff(items.get(0).getSelectStartPosByte() * 4)+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "+RegisterBits.epcMatchCfgRfu1(0)+
	                        		" ,postmatch::registerValue = "+regVal+
	                        		" ,postmatch::return = "+result);
	                        
	                        return 0;
	                    } 
	                } 
	                else 
	                {
	                    Logger.log(3, true, TAG, "postmatch::support only EPC");
	                }
	            } 
	            else 
	            {
	                Logger.log(3, true, TAG, "postmatch::no criteria item");
	            }
	        } 
	        else 
	        {
	            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
	        }
	        result = writeRegister(0x0911, 0);
	        Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
	        return result;
	    }
	    
	    /**
	     * The bit count is 4 per hex digit, so "3000" gives 16. With a null mask only the default
	     * mask and its bit count are set; start, action and length keep their reset values.
	     */
	    private void makeSelectCondition(int startPos, String mask, int action, int length) {
	        Logger.log(3, false, TAG, "makeSelectCondition");

	        SelectionMask.reset();
	        if (mask != null) {
	            SelectionMask.setMask(mask);
	            SelectionMask.setStartPos(startPos);
	            SelectionMask.setBitCount((short) (mask.length() * 4));
	            SelectionMask.setAction((short) action);
	            SelectionMask.setLength(length);
	        } else {
	            SelectionMask.setMask(Defaults.defaultMask);
	            SelectionMask.setBitCount((short) (Defaults.defaultMask.length()*4));
	        }

	        Logger.log(3, false, TAG, "make mask = " + SelectionMask.getMask());
	    }

		private SelectionCriterias readSelectionCriterias() {
	        SelectionCriterias result = new SelectionCriterias();

	        for (int i = 0; i < 8; i++) {
	            writeRegister(0x0800, i);
	            int cfg = ByteUtil.toInt(readRegisterInternal(0x22));
	            Logger.log(3, true, TAG, "getSelection::cfg = " + cfg);
	            // A zero config ends the scan, so slots after the first empty one are never read;
	            // at most 8 slots are read.
	            if (cfg == 0) {
	                break;
	            }
	            // The bank is bits 4 to 6 of cfg: the low 4 binary digits are dropped and at most
	            // 3 of the rest are kept. Example: cfg 0x35 is 110101, leaving "11", so bank 3.
	            String cfgStr = Integer.toBinaryString(cfg);
	            String bankStr;
	            if (cfgStr.length() <= 4) {
	                bankStr = "0";
	            } else {
	                bankStr = cfgStr.substring(0, cfgStr.length() - 4);
	                if (bankStr.length() > 3) {
	                    bankStr = bankStr.substring(bankStr.length() - 3, bankStr.length());
	                }
	            }
	            int bank = ByteUtil.parseRadix(bankStr, 2);

	            int action = ByteUtil.toInt(readRegisterInternal(0x04));
	            int maskCnt = ByteUtil.toInt(readRegisterInternal(0x17));
	            int startPos = ByteUtil.toInt(readRegisterInternal(0x20));
	            StringBuilder mask = new StringBuilder();

	            // The count is rounded up to whole 32-bit reads, so 40 bits reads 2 registers
	            // starting at 0x35.
	            int xCnt = maskCnt / 32;
	            if (maskCnt % 32 > 0)
	                xCnt++;
	            int idx = 0x35;
	            for (int j = 0; j < xCnt; j++) {
	                mask.append(readRegisterInternal(idx));
	                idx++;
	            }
	            // The start position comes in bits; for action 1 it is reduced by 16 first, then
	            // divided by 4 to count hex digits. Example: action 1 with 48 gives 8.
	            if (action == 1) {
	                startPos -= 16;
	            }
	            startPos /= 4;
	            try {
	            	// The mask is cut to maskCnt / 4 hex digits, so bits past a multiple of 4 are
	            	// dropped. Example: 22 bits keeps 5 digits.
	            	result.addCriteria(action, mask.substring(0, maskCnt / 4).toString(), startPos, maskCnt, bank);
				} catch (StringIndexOutOfBoundsException e) {
					// a mask shorter than its bit count is skipped
				}
	        }

	        return result;
	    }

	    /**
	     * An empty target leaves the current selection as it is; otherwise the current criteria
	     * are replaced, not merged, and a missing selection is created.
	     */
	    private void copySelection(SelectionCriterias target)
	    {
	        Logger.log(3, true, TAG, "copySelection::Criteria size = " + target.getCriteria().size());

	        if ((target == null) || (target.getCriteria() == null) || (target.getCriteria().size() <= 0)) {
	            return;
	        }

	        if (selection != null) {
	            if ((selection.getCriteria() != null) && (selection.getCriteria().size() > 0)) {
	                selection.getCriteria().clear();
	            }

	        } else {
	            selection = new SelectionCriterias();
	        }

	        for (SelectionCriterias.Criteria item : target.getCriteria()) {
	            Logger.log(3, true, TAG, "copySelection::type = " + item.getSelectMemType() + " ,mask = " + item.getMaskString() + " ,startPos = " + 
	                (int) item.getSelectStartPosByte() + " ,length = " + item.getSelectMaskLengthBit() + " ,action = " + item.getSelectAction());

	            selection.makeCriteria(item.getSelectMemType(), item.getMaskString(), item.getSelectStartPosByte(), 
	                item.getSelectMaskLengthBit(), item.getSelectAction());
	        }
	    }

	    /**
	     * Criteria go into slots from 0 upward in list order, and every later slot up to 7 gets a
	     * zero config, so slots left from a longer earlier list do not stay active. With no
	     * criteria nothing is written and 0 is returned. Mask writes and the trailing clears are
	     * not counted in the result.
	     */
	    private int setSelection2() {
	        int result = 0;

	        if ((this.selection != null) && (this.selection.getCriteria() != null) && (this.selection.getCriteria().size() > 0)) {
	            int idx = 0;
	            for (SelectionCriterias.Criteria item : this.selection.getCriteria()) {
	                // select slot
	                result += writeRegister(0x0800, idx);
	                
	                // set MATCH_CFG
	                result += writeRegister(0x0801, RegisterBits.matchCfgValid()
	                	| RegisterBits.matchCfgType(4)
	                	| RegisterBits.matchCfgAction(item.getActionValue())
	                	| 0
	                	| RegisterBits.matchCfgReserved(0));
	                
	                result += writeRegister(0x0802, RegisterBits.matchBank(item.getTypeValue()) | RegisterBits.matchBankReserved(0));
	                
	                result += writeRegister(0x0803, item.getStartPosValue());
	                
	                // set MASK_LEN
	                result += writeRegister(0x0804, RegisterBits.matchLength(item.getSelectEndBit())
                    		| RegisterBits.matchLengthReserved(0));
	                
	                // set MASK
	                writeMaskRegister((short) 0x0805, item.getMaskBitCount(), item.getMaskString());

                	result += writeRegister(0x0800, idx);

	                Logger.log(3, true, TAG, "setSelection::idx = " + idx + " ,action = " + item.getActionValue() + " ,type = " + item.getTypeValue() +
	                    " ,startPos = " + item.getStartPosValue() + " ,length = " + (int) item.getSelectEndBit() + " ,bit cnt = " + (int) item.getMaskBitCount() + " ,mask = " + item.getMaskString());

	                idx++;
	            }

	            for (int i = idx; i < 8; i++) {
	                writeRegister(0x0800, i);
	                writeRegister(0x0801, 0);
	            }
	        }

	        return result;
	    }

	    /**
	     * Every slot from 7 down to 0 is rewritten with the SelectionMask values and then gets a
	     * zero config, so no slot is left active.
	     */
	    private int removeSelection2() {
	        Logger.log(3, false, TAG, "removeSelection");
	        if (selection != null)
	        {
	            selection.getCriteria().clear();
	        }
	        
	        int result = 0;
	        
	        for (int idx = 7; idx >= 0; idx--)
	        {
	        	int regVal;

	            writeRegister(0x0800, idx);
	        	
	            result += writeRegister(0x0801,
	            		RegisterBits.matchCfgValid()
	            		| RegisterBits.matchCfgType(4)
	            		| RegisterBits.matchCfgAction(0)
	            		| 0
	            		| RegisterBits.matchCfgReserved(0));
	            
	            regVal = RegisterBits.matchBank(SelectionMask.getBank())
            			| RegisterBits.matchBankReserved(0);
		        result += writeRegister(0x0802, regVal);
		        
		        result += writeRegister(0x0803, SelectionMask.getStartPos());
	            
	            regVal = RegisterBits.matchLength(SelectionMask.getLength())
            			| RegisterBits.matchLengthReserved(0);
		        result += writeRegister(0x0804, regVal);
		        
		        writeMaskRegister((short) 0x0805, SelectionMask.getBitCount(), SelectionMask.getMask()); 
		        
		        writeRegister(0x0800, idx);
		        writeRegister(0x0801, 0);
	        }
	        return result;
	    }

	/*
	 * Writes the Q parameters to their registers.
	 * @param minQ
	 * @param maxQ
	 * @param startQ
	 * @return sum of the register write results
	 */
	protected int setQValue(String minQ, String maxQ, String startQ) {
		Logger.log(3, false, TAG, "setQvalue");
		int r = writeRegister(0x0901, RegisterBits.qCfgMode(1)
				| RegisterBits.qCfgRepeat(0)
				| 0
				| RegisterBits.qCfgReserved(0));
		
		r += writeRegister(0x0902, 1);
		
		r += writeRegister(0x0903, RegisterBits.qMin(ByteUtil.toInt(minQ))
				| RegisterBits.qStart(ByteUtil.toInt(startQ))
				| RegisterBits.qMax(ByteUtil.toInt(maxQ))
				| RegisterBits.qThreshold(4)
				| RegisterBits.qInitReserved(0));
		
		r += writeRegister(0x0904, RegisterBits.qRetry(0) 
				| RegisterBits.qRetryReserved(0)); 
		
		r += writeRegister(0x0906, 0);
		
		r += writeRegister(0x0707, 0);
		
		return r;
	}

	private int radioReboot() {
		Logger.log(3, false, TAG, "RF_RadioReboot");
		
		byte[] cmdByte = CommandFactory.buildReboot();
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	/**
	 * The abort frame is sent three times when it builds; the return value comes from getStatus,
	 * not from those sends.
	 */
	private int abortRadioOperation() {
		Logger.log(3, false, TAG, "RF_RadioAbortOperation");
		
		byte[] cmdByte = CommandFactory.buildAbort();
		if (cmdByte != null && cmdByte.length > 0) {
			sendControlData(cmdByte);
			sendControlData(cmdByte);
			sendControlData(cmdByte);
		}

		startInvResponseThread(4500L);

		return ByteUtil.toInt(getStatus());
	}

	/**
	 * Address, then data, then command 2 on 0xF000, in that order, with a 30 ms pause after the
	 * command.
	 */
	private int writeOemData(short addr, int data)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteOemData");

	        int resutl = 0;
	        resutl += writeRegister(0x0500, addr);
	        resutl += writeRegister(0x0501, data);

	        resutl += writeRegister(0xF000, 2);

	        ByteUtil.sleep(30L);

	        return resutl;
	    }

	    private int writeOemDataLong(short addr, long data)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteOemData");

	        int resutl = 0;
	        resutl += writeRegister(0x0500, addr);

	        resutl += writeRegisterLong(0x0501, data);

	        resutl += writeRegister(0xF000, 2);

	        ByteUtil.sleep(30L);

	        return resutl;
	    }
	
	/**
	 * Returns the sum of the two write results, not the stored value.
	 */
	private int readOemData(short addr) {
		Logger.log(3, false, TAG, "RF_MacReadOemData");
		
		int result = 0;
		
		result += writeRegister(0x0500, addr);
		result += writeRegister(0xF000, 3);
		
		return result;
	}

	private int writeRegister(int addr, int data) {
		Logger.log(3, false, TAG, "RF_MacWriteRegister");

		// On command register 0xF000, value 15 starts the access response thread only when one is
		// not already running, values 16 to 19, 30, 31 and 46 always start it, and value 1 is sent
		// as 0x10 with no thread started. Other values and addresses are sent unchanged.
		if (addr == 0xF000) {
			if (data == 15) {
				if (!accessCmdRunning) {
					startAccessCmdResponseThread(0L);
				}
			} else if ((data == 16) || (data == 17) || (data == 18) || (data == 19) || (data == 30) || (data == 31) || (data == 46)) {
				startAccessCmdResponseThread(0L);
			} else if (data == 1) {
				Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
		    	data = 0x0010;
			}
		}

		byte[] cmdByte = CommandFactory.buildWriteRegister(addr, data);
		
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	private int writeRegisterLong(int addr, long data) {
		Logger.log(3, false, TAG, "RF_MacWriteRegister");

		// Same command handling as writeRegister, except that value 1 is sent as it is.
		if (addr == 0xF000) {
			if (data == 15)
			{
				if (!accessCmdRunning)
				{
					startAccessCmdResponseThread(0L);
				}
			} 
			else if ((data == 16) || (data == 17) || (data == 18) || (data == 19) || (data == 30) || (data == 31) || (data == 46))
			{
				startAccessCmdResponseThread(0L);
			}
		}
		
		byte[] cmdByte = CommandFactory.buildWriteRegisterLong(addr, data);
		
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
		
	}

	private int readRegister(int addr) {
		Logger.log(3, false, TAG, "RF_MacReadRegister");

		byte[] cmdByte = CommandFactory.buildReadRegister(addr);
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	private boolean isListedRegion() {
		switch (config.getRegion()) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
			case 12:
			case 16:
			case 18:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34:
			case 35:
				return true;
			default:
				return false;
		}
	}

	private int writeModeRegister(int mode) {
		return mode == 1 ? writeRegister(0x0201, 0x0212) : writeRegister(0x0201, 0x0210);
	}

	/**
	 * Adjustment is enabled only when the configured mode is non-zero; writeQAdjustEnabled always
	 * enables it.
	 */
	private int writeQAdjust() {
		return writeRegister(0x0902, 1)
				+ writeRegister(0x0905, (config.getQAdjustMode() != 0 ? RegisterBits.qAdjustEnable() : 0) | RegisterBits.qAdjustField(0));
	}

	private int writeQAdjustEnabled() {
		return writeRegister(0x0902, 1) + writeRegister(0x0905, RegisterBits.qAdjustEnable() | RegisterBits.qAdjustField(0));
	}

	private int writeInventorySetting() {
		return writeRegister(0x0705, config.getInventorySetting());
	}
	
	/*
	 *  Utility function write mask value to the respective mask registers.
		[in] regAddr : mask start register address
		[in] maskBitCount : Mask number of bit counts
		[in] mask : mask data
	 */
	private void writeMaskRegister(short regAddr, int maskBitCount, String mask)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");

	        byte[] maskByte = ByteUtil.hexToBytes(mask);
	        // Each register takes up to four mask bytes, the first byte in the low 8 bits, at
	        // consecutive addresses from regAddr. Example: 40 bits gives 5 bytes, so regAddr gets
	        // bytes 0 to 3 and regAddr + 1 gets byte 4. A bit count of 0 writes nothing. The mask
	        // must supply at least that many bytes or the index runs past the array.
	        int loopCount = (maskBitCount + 8 - 1) / 8;
	        int maskIndex = 0;

	        for (int regIndex = regAddr; loopCount > 0; regIndex++)
	        {
	            int tmpCount = loopCount > 4 ? 4 : loopCount;
	            loopCount -= tmpCount;

	            int registerVal = 0;
	            int shiftCount=0;
	            for (int index = 0; index < tmpCount; shiftCount += 8)
	            {
	                registerVal |= ((maskByte[(maskIndex++)] & 0xFF) << shiftCount);
	                
	                index++;
	            }

	            if ((loopCount <= 0) && (maskBitCount % 8 > 0))
	            {
	                int le = maskBitCount % 8;
	                int le2 = shiftCount;
	                
	                registerVal &= ~(-1 << 32 - (8 - le) >> 32 - (le2 - le));
	            }
	            writeRegister(regIndex, registerVal);
	        }
	    }
	
	/**
	 * The result lies in 0 to |max| for max >= 0 and in -|max| to |max| for negative max, both
	 * ends included since 0x7FFF equals Short.MAX_VALUE. Example: max -10 with the top draw gives
	 * 10 - 20 = -10.
	 */
	private double randomUniform(double max)
	    {
	        Logger.log(3, false, TAG, "uniform");

	        double temp = new Random().nextInt() & 0x7FFF;

	        double value = temp / Short.MAX_VALUE * Math.abs(max);
	        if (max < 0.0D) {
	            value = Math.abs(max) - value * 2.0;
	        }
	        return value;
	    }

	/*
	 * Writes the frequency hopping table of the current region on a background thread.
	 */
	private int saveFrequencyHoppingTable() {
		Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");

		// The method returns 0 at once; message 0x15 marks the start and 0x16 the end, with -1 on
		// failure and 0 on success, and the pending flag is set for the whole run.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{

				setPendingFlag(true);
				postMessage(0, 0x15, 0, null);
				int result;
				// A non-zero result stops the run before any table register is written.
				if ((result =  setFrequencyHoppingTable(2, true)) != 0){
					Logger.log(0, true, TAG, "Region setting error nResult = " + result);
					setPendingFlag(false);
					postMessage(0, 0x16, -1, null);
					return ;
				}
				
				int rName = config.getRegion();
				int cmd = toCmdCategory(rName) == 1 ? 336003840 : 336003328;
				
				// 0x00AC holds 250 while the channel table is written and gets the region code
				// afterwards.
				writeRegisterInt( (short) (0x00AC), 250);
				
				// Each of the 50 slots takes three registers from 0x00BC + 3 * i: the first
				// register, frequency with power, and cmd. Example: slot 2 uses 0x00C2 to 0x00C4.
				// Slots at or past the channel count get only a 1 in their first register.
				for (int i = 0; i < 50; i++)
				{
					if (i < config.getChannelCount())
					{
						writeRegisterInt( (short) (0x00BC+(3*i)), 3);
						
						int set = 3;
						if (rName == 5)
			            {
							if (config.getChannelIndex(i) < 10)
							{
								set = config.getBaseFrequency() + config.getChannelSpacing() * config.getChannelIndex(i);
							}
							else
							{
								// Region 5 indexes from 10 upward count from 3661 instead of the
								// base frequency. Example: spacing 2 and index 12 give 3665.
								set = config.getChannelSpacing() * (config.getChannelIndex(i) - 10) + 3661;
							}
			            	// Power is ORed in from bit 16, so the frequency value has to fit in
			            	// the low 16 bits.
			            	set |= (config.getPowerValue() << 16);
			            }
			            else if ((rName == 13) || (rName == 14)) {
			            	// Regions 13 and 14: indexes 1 and 2 have fixed values and indexes
			            	// from 3 upward count from 9204. Example: spacing 4 and index 5 give
			            	// 9212.
			            	if( config.getChannelIndex(i) < 3)
			            	{
			            		if(config.getChannelIndex(i) == 0)
			            		{
			            			set = config.getBaseFrequency();	
			            			set |= (config.getPowerValue() << 16);
			            		}
			            		else if(config.getChannelIndex(i) == 1)
			            		{
			            			set = 0x23dc | (config.getPowerValue() << 16);	
			            		}
			            		else if(config.getChannelIndex(i) == 2)
			            		{
			            			set = 0x23e8 | (config.getPowerValue() << 16);
			            		}
			            	}
			            	else
			            	{
			            		set = config.getChannelSpacing() * (config.getChannelIndex(i) - 3) + 9204;
			            		set |= (config.getPowerValue() << 16);
			            	}
			            }
			            else
			            {
			            	set = config.getBaseFrequency() + config.getChannelSpacing() * config.getChannelIndex(i);
			            	set |= (config.getPowerValue() << 16);
			            }
						 
						writeRegisterInt( (short) (0x00BD+(3*i)), set);
												
						writeRegisterInt( (short) (0x00BE+(3*i)), cmd);
						
					}
					else
					{
						writeRegisterInt( (short) (0x00BC+(3*i)), 1);
					}
				}	
				
				writeRegisterInt( (short) (0x00AC), (config.getRegion()));
				
				getOemSetting2(11);
				
				setPendingFlag(false);
				postMessage(0, 0x16, 0, null);
			}
		};
		t.setName("save_hopping");
		t.start();
		return 0;
	}

}
