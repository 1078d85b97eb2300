package co.kr.veldazo.sled;

import java.util.ArrayList;

/**
 * Up to 8 select criteria for RF_SetSelection: each picks tags whose memory bank holds the mask
 * (hex) at a start position counted in hex digits (from the PC word on the EPC bank), over a
 * length in bits, and says what the tag's flag does on a match (action).
 */
public class SelectionCriterias {
    private final ArrayList<Criteria> criteria = new ArrayList<>();

    public ArrayList<Criteria> getCriteria() {
        return criteria;
    }

    public void addCriteria(int memBank, String mask, int startPos, int length, int action) {
        criteria.add(new Criteria(memBank, mask, startPos, length, action));
    }

    /** Like addCriteria; gives -3 for a bank outside 0..3 or a mask that is not hex, else 0. */
    public int makeCriteria(int memBank, String mask, int startPos, int length, int action) {
        if (memBank < 0 || memBank > 3 || mask == null || !mask.matches("[0-9A-Fa-f]*"))
            return -3;
        addCriteria(memBank, mask, startPos, length, action);
        return 0;
    }

    public static class Criteria {
        private final int bank, startPos, length, action;
        private final String mask;

        Criteria(int bank, String mask, int startPos, int length, int action) {
            this.bank = bank;
            this.mask = mask;
            this.startPos = startPos;
            this.length = length;
            this.action = action;
        }

        public int getSelectMemType() { return bank; }
        public String getMaskString() { return mask; }
        public int getSelectStartPosByte() { return startPos; }
        public byte getSelectMaskLengthBit() { return (byte) length; }
        public int getSelectAction() { return action; }

        byte getType() { return (byte) bank; }
        int getTypeValue() { return bank; }
        byte getAction() { return (byte) action; }
        int getActionValue() { return action; }
        String getMask() { return mask; }
        String getSelectMask() { return mask; }
        int getLength() { return length; }
        int getBitCount() { return length; }
        int getMaskBitCount() { return length; }
        int getSelectEndBit() { return length; }

        /** The start as a bit offset in the bank; on the EPC bank the PC word starts at bit 16. */
        int getStartPos() { return startPos * 4 + (bank == 1 ? 16 : 0); }
        int getStartPosValue() { return getStartPos(); }
    }
}
