package co.kr.veldazo.sled;
import android.net.Uri;
import android.os.Handler;

/**
 * Every command returns an int status and checks its preconditions in a fixed order. Argument
 * errors give -3, an unready serial link gives -7, a blocked or busy command gives -4, no
 * connection gives -5, and not being in RFID mode gives -6 for inventory starts. The work is then
 * sent to the protocol version 1 or 2 routine, and any other version gives -1.
 */
public class Reader extends AbstractReader implements ISerialManager
{
	private static final String TAG = Reader.class.getSimpleName();
	private static final String[] modeNames = {"Level", "Pulse", "Edge", "Autostand"};
	private static Reader instance = null;
	private SerProtocol protocol;
	private int readerStatus;
	private DeviceSettings stateHolder;
	private Handler handler;
	private ReaderWorker worker;

	@Override
	public int RF_UpdateRFIDFirmware(Uri paramUri)
	{
		Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
		if (paramUri.toString() == null) {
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

		// Only protocol versions 1 and 2 have an update routine. Any other version returns -1.
		switch (protocol.getProtocolVersion()) {
			case 1:
				return protocol.startIndyUpgradeUri(paramUri);
			case 2:
				return protocol.startIndyUpdateE710Uri(paramUri);
			default: return -1;
		}
	}

	@Override
	public int RF_SetInventorySessionTarget(int paramInt)
	{
		Logger.log(3, true, TAG, "RF_SetInventorySessionTarget");
		// Only 0 and 1 are accepted. Anything else returns -3 before the link is checked.
		if ((paramInt > 1) || (paramInt < 0)) {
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
			return this.protocol.setSetting2(25, Integer.toString(paramInt));
		case 2: return this.protocol.setRegSetting(25, Integer.toString(paramInt), null, null, null);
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
			String str = this.protocol.getSetting2(39);
			// An empty reply from the version 1 setting read is reported as -1 instead of being
			// converted.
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
	public int RF_SetSelectionFlag(int paramInt)
	{
		Logger.log(3, true, TAG, "RF_SetSelectionFlag");
		// Only 1 to 3 are accepted. Anything else returns -3 before the link is checked.
		if ((paramInt < 1) || (paramInt > 3)) {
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
			return this.protocol.setSetting2(39, Integer.toString(paramInt));
		case 2:
			return this.protocol.setRegSetting(39, Integer.toString(paramInt), null, null, null);
		default: return -1;
		}
	}

	@Override
	public int RF_PerformInventoryWithPhaseFreq(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
	{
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
		// autoCal is a protocol-wide flag, and only RF_PerformInventory with isAutoCal sets it
		// true. Every other start clears it so an earlier auto-calibrated run does not carry over.
		this.protocol.autoCal = false;

		switch (protocol.getProtocolVersion())
		{
		case 1:
			// Sled type 1 reads the charge property directly, and other sled types query it
			// through processSdCmd(1). A value of 7 or less refuses the start with -12 before any
			// reader state is touched.
			if (protocol.getSledType() == 1)
			{
				if (protocol.getBatteryChargeProperty() <= 7)
					return -12;
			}
			else if (processSdCmd((byte) 1) <= 7) {
				return -12;
			}
			// stateHolder is created on first use and reset on every later start. RF_StopInventory
			// reads needsRestore from it, so it has to be fresh before the inventory begins.
			if (this.stateHolder == null)
				this.stateHolder = new DeviceSettings();
			else
				this.stateHolder.reset();

			if (!protocol.enableSelectionForInventory(paramBoolean2, 18)) {
				return -1;
			}
			// Version 1 starts always call applyPostMatch(false) before starting. Version 2 starts
			// call enableFast(false) instead.
			protocol.applyPostMatch(false);
			// The inventory variants differ only in the four trailing flags. This one passes
			// (false, false, true, true), WithLocating passes (false, true, false, false),
			// ForLocating passes (true, false, false, false), and the plain start passes all
			// false.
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

			if (!protocol.enableSelection(paramBoolean2, 18)) {
				return -1;
			}
			if (!protocol.enableFast(false)) {
				return -1;
			}
			return protocol.startInventoryWithFlags(paramBoolean1, paramBoolean3, false, false, true, true);
		}
		return -1;
	}

	@Override
	public int RF_PerformInventoryWithRssiLimitation(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, int paramInt)
	{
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
		// Unlike the other inventory starts, this one never checks the sled type and always
		// queries the charge through processSdCmd or processSdCmdE710. The version 2 path also
		// does not call enableFast.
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

			if (!protocol.enableSelection(paramBoolean2, 18)) {
				return -1;
			}

			return protocol.startInventoryWithThreshold2(paramBoolean1, paramBoolean3, paramInt);
		}

		if (processSdCmd((byte) 1) <= 7) {
			return -12;
		}

		if (this.stateHolder == null) {
			this.stateHolder = new DeviceSettings();
		} else {
			this.stateHolder.reset();
		}

		if (!protocol.enableSelectionForInventory(paramBoolean2, 18)) {
			return -1;
		}

		return protocol.startInventoryWithThreshold(paramBoolean1, paramBoolean3, paramInt);
	}

	@Override
	public int RF_PerformInventory(final boolean paramBoolean1,
								   final boolean paramBoolean2,
								   final boolean paramBoolean3)
	{
		Logger.log(3, true, TAG, "RF_PerformInventory");
		// The three-flag overload is the plain start with auto-calibration off.
		return RF_PerformInventory(paramBoolean1, paramBoolean2, paramBoolean3, false);
	}

	@Override
	public int RF_PerformInventory(final boolean paramBoolean1,
								   final boolean paramBoolean2,
								   boolean paramBoolean3,
								   final boolean isAutoCal)
	{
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

			if (!protocol.enableSelection(paramBoolean2, 18)) {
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

		if (!protocol.enableSelectionForInventory(paramBoolean2, 18)) {
			return -1;
		}

		protocol.applyPostMatch(false);
		return protocol.startInventoryWithFlags2(paramBoolean1, paramBoolean3, false, false, false, false);
	}

    @Override
    public int RF_PerformInventoryWithLocating(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
    {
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
            if (!protocol.enableSelection(paramBoolean2, 18)) {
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
        if (!protocol.enableSelectionForInventory(paramBoolean2, 18)) {
            return -1;
        }
        protocol.applyPostMatch(false);
        return protocol.startInventoryWithFlags2(paramBoolean1, paramBoolean3, false, true, false, false);

    }

	@Override
	public int RF_PerformInventoryForLocating(String paramString)
	{
		Logger.log(3, true, TAG, "RF_PerformInventoryForLocating");
		// The target string is checked before any link or mode check, so a bad argument always
		// returns -3 (the final return), even when the reader is offline. It must be non-null,
		// non-empty, of even length and at most 64 characters.
		if ((paramString != null) && (paramString.length() != 0) && (paramString.length() % 2 == 0) && (paramString.length() <= 64))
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
				// The bit length is four bits per character. For example, 24 characters give 96
				// and the 64-character maximum gives 256.
				int r = sel.makeCriteria(0x01, paramString, 0x04, paramString.length() * 4, 0);
				if (r != 0) {
					Logger.log(0, true, TAG, "Error reason 2 = " + r);
					return -1;
				}

				r = RF_SetSelection(sel);
				if (r != 0) {
					Logger.log(0, true, TAG, "Error reason 3 = " + r);
					return -1;
				}

				// Selection is forced on here, unlike the other starts where the caller decides,
				// so the criteria set just above always apply.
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

			// For version 1, syncSettings(true) runs before the locating selection is built, and
			// this path does not reset stateHolder. Any nonzero reason aborts with -1 before the
			// selection is changed. RF_StopInventory is the place that calls syncSettings(false).
			int reason = syncSettings(true);
			if (reason != 0) {
				Logger.log(0, true, TAG, "Error reason 1 = " + reason);
				return -1;
			}

			SelectionCriterias sel = new SelectionCriterias();
			int r = sel.makeCriteria(1, paramString, 4, paramString.length() * 4, 0);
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
	public int RF_PerformInventoryCustom(int paramInt1, int paramInt2, int paramInt3, String password, boolean paramBoolean)
	{
		Logger.log(3, true, TAG, "RF_PerformInventoryCustom");

		// Argument checks run first, so a bad memory type or access password returns -3 regardless
		// of link state. This start checks only serial readiness, processing and connection, and
		// checks neither isCommandBlocked nor isRFIDMode.
		if (checkMemType(paramInt1) == -3) {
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
			// Each operation passes its own selection code: 18 for inventory, 47 for custom reads,
			// 10 kill, 12 lock, 13 read, 14 write and 15 access-password write. If enabling
			// selection fails, the command is not sent.
			if (!this.protocol.enableSelection(paramBoolean, 47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			if (!this.protocol.prepareCustomRead(paramInt1, paramInt2, paramInt3, password)) {
				return -1;
			}
			return this.protocol.startCustomRead(paramInt1, paramInt2, paramInt3, password);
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
			if (!protocol.enableSelectionForCustom(paramBoolean, 47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			protocol.applyPostMatch(false);


			return protocol.startCustomReadFast(paramInt1, paramInt2, paramInt3, password);
		}
	}

	@Override
	public int RF_StopInventory()
	{
		Logger.log(3, true, TAG, "RF_StopInventory");

		// Stop skips the blocked and processing checks that every start method makes, so it can
		// still be called while an inventory is running. It only needs the reader to be available
		// and the serial link to be present.
		if ((!isAvailable()) || (!isSerialPresent())) {
			return -1;
		}

		int version = protocol.getProtocolVersion();
		if (version == 1) {
			int stat = protocol.stopInventory();

			// Settings are restored only for protocol version 1, and only when the stop succeeded
			// and stateHolder reports needsRestore. Version 2 returns the result of stop() with no
			// restore step.
			if (stat == 0) {
				if ((this.stateHolder != null) && (this.stateHolder.needsRestore())) {
					syncSettings(false);
				}
			}
			return stat;
		} else if (version == 2) {
			return protocol.stop();
		}
		return -1;
	}

	@Override
	public int RF_BlockWrite(int paramInt1, int paramInt2, String paramString1, String paramString2)
	{
		Logger.log(3, true, TAG, "RF_BlockWrite");

		if (checkMemType(paramInt1) == -3) {
			return -3;
		} else if (checkAccessPassword(paramString2) == -3) {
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
			return protocol.startBlockWrite(paramInt1, paramInt2, paramString1, paramString2);
		} else if (version == 2) {
			return protocol.blockWrite(paramInt1, paramInt2, paramString1, paramString2);
		}

		return -1;
	}

	@Override
	public int RF_BlockPermalock(int paramInt1, int paramInt2, int paramInt3, String paramString)
	{
		Logger.log(3, true, TAG, "RF_BlockPermalock");

		if (checkAccessPassword(paramString) == -3) {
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
			// Permalock always passes 3 as the first argument and performs no memory-type check,
			// unlike read, write and erase.
			return protocol.startBlockPermaLock(3, paramInt1, paramInt2, paramInt3, paramString); } if (version == 2) {
			return protocol.blockPermaLock(3, paramInt1, paramInt2, paramInt3, paramString);
		}
		return -1;
	}

	@Override
	public int RF_BlockErase(int paramInt1, int paramInt2, int paramInt3, String paramString)
	{
		Logger.log(3, true, TAG, "RF_BlockErase");

		if (checkMemType(paramInt1) == -3) {
			return -3;
		} else if (checkAccessPassword(paramString) == -3) {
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
			return protocol.startBlockErase(paramInt1, paramInt2, paramInt3, paramString); } 
		if (version == 2) {
			return protocol.blockErase(paramInt1, paramInt2, paramInt3, paramString);
		}
		return -1;
	}

	@Override
	public int RF_KILL(String paramString1, String paramString2, boolean paramBoolean)
	{
		Logger.log(3, true, TAG, "RF_KILL");

		if (checkKillPassword(paramString1) == -3) {
			return -3;
		}else if (checkAccessPassword(paramString2) == -3) {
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
			if (!protocol.enableSelectionMode(paramBoolean, 10)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.startKill(paramString1, paramString2);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(paramBoolean, 10)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.kill(paramString1, paramString2);
		}

		return -1;
	}

	@Override
	public int RF_LOCK(String paramString1, String paramString2, String accessPassword, boolean selection)
	{
		Logger.log(3, true, TAG, "RF_LOCK");
		// Version 2 overwrites target in every branch. An unrecognised mask falls back to target 0
		// with action 0.
		int target = 3;
		int action = 0;

		// Mask and action are four characters each. Version 1 passes them through unchanged, and
		// only version 2 translates them.
		if ((paramString1 == null) || (paramString1.length() != 4))
		{
			Logger.log(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}

		if ((paramString2 == null) || (paramString2.length() != 4))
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
			if (!protocol.enableSelectionMode(selection, 12)) {
				return -1;
			}
			return protocol.startLock(paramString1, paramString2, accessPassword);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(selection, 12)) {
				return -1;
			}

			// Map the mask and action words to a lock target and action code
			if (paramString1.equals("0300"))
			{
				target = 0;
				if (paramString2.equals("0000")) {
					action = 0;
				} else if (paramString2.equals("0200")) {
					action = 1;
				} else if (paramString2.equals("0100")) {
					action = 2;
				} else if (paramString2.equals("0300")) {
					action = 3;
				}
			}
			else
				if (paramString1.equals("00C0"))
			{
				target = 1;
				if (paramString2.equals("0000")) {
					action = 0;
				} else if (paramString2.equals("0080")) {
					action = 1;
				} else if (paramString2.equals("0040")) {
					action = 2;
				} else if (paramString2.equals("00C0")) {
					action = 3;
				}
			}
			else if (paramString1.equals("0030"))
			{
				target = 2;
				if (paramString2.equals("0000")) {
					action = 0;
				} else if (paramString2.equals("0020")) {
					action = 1;
				} else if (paramString2.equals("0010")) {
					action = 2;
				} else if (paramString2.equals("0030")) {
					action = 3;
				}
			}
			else if (paramString1.equals("000C"))
			{
				target = 3;
				if (paramString2.equals("0000")) {
					action = 0;
				} else if (paramString2.equals("0020")) {
					action = 1;
				} else if (paramString2.equals("0010")) {
					action = 2;
				} else if (paramString2.equals("0030")) {
					action = 3;
				}
			}
			else if (paramString1.equals("0003"))
			{
				target = 4;
				if (paramString2.equals("0000")) {
					action = 0;
				} else if (paramString2.equals("0020")) {
					action = 1;
				} else if (paramString2.equals("0010")) {
					action = 2;
				} else if (paramString2.equals("0030")) {
					action = 3;
				}
			}
			else
			{
				target = 0;
			}

			return protocol.lock((byte) target, (byte) action, accessPassword);
		}

		return -1;
	}

	@Override
	public int RF_READ(int paramInt1, int paramInt2, int paramInt3, String paramString, boolean paramBoolean)
	{
		Logger.log(3, true, TAG, "RF_READ");

		if (checkMemType(paramInt1) == -3) {
			return -3;
		} else if (checkAccessPassword(paramString) == -3) {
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
			if (!protocol.enableSelectionMode(paramBoolean, 13)) {
				return -1;
			}
			return protocol.startRead(paramInt1, paramInt2, paramInt3, paramString);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(paramBoolean, 13)) {
				return -1;
			}
			return protocol.read(paramInt1, paramInt2, paramInt3, paramString);
		}

		return -1;
	}

	@Override
	public int RF_WRITE(int paramInt1, int paramInt2, String paramString1, String paramString2, boolean paramBoolean)
	{
		Logger.log(3, true, TAG, "RF_WRITE");
		if (checkMemType(paramInt1) == -3) {
			return -3;
		} else if (checkAccessPassword(paramString2) == -3) {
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
			if (!protocol.enableSelectionMode(paramBoolean, 14)) {
				return -1;
			}
			return protocol.startWrite(paramInt1, paramInt2, paramString1, paramString2, 14);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(paramBoolean, 14)) {
				return -1;
			}
			return protocol.write(paramInt1, paramInt2, paramString1, paramString2, 14);
		}

		return -1;
	}

	public boolean RF_GetSettingWriteInfo()
	{
		boolean r = true;
		Logger.log(3, true, TAG, "start RF_GetSettingWriteInfo");
		if (!isSerialReady()) {
			return false;
		}

		// Registers 68 to 71 are read in this order, and their results are not checked. Once the
		// serial link is ready, the method always returns true.
		this.protocol.getRegSettingWrite(68);
		this.protocol.getRegSettingWrite(69);
		this.protocol.getRegSettingWrite(70);
		this.protocol.getRegSettingWrite(71);

		Logger.log(3, true, TAG, "end RF_GetSettingWriteInfo");
		return r;
	}

	@Override
	public int RF_WriteAccessPassword(String paramString1, String paramString2, boolean paramBoolean)
	{
		Logger.log(3, true, TAG, "RF_WriteAccessPassword");

		if (checkAccessPassword(paramString2) == -3) {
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
			if (!protocol.enableSelectionMode(paramBoolean, 15)) {
				return -1;
			}
			// The access password write reuses the plain write path with a fixed bank 0 and offset
			// 2, and passes code 15 where RF_WRITE passes 14.
			return protocol.startWrite(0, 2, paramString1, paramString2, 15);

		}
		else if (version == 2)
		{
			if (!protocol.enableSelection(paramBoolean, 15)) {
				return -1;
			}
			return protocol.write(0, 2, paramString1, paramString2, 15);
		}

		return -1;
	}
}
