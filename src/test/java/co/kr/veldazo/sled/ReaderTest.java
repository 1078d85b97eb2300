package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.kr.veldazo.sled.epc_convert.EPCConvert;

import com.bluebird.sled.SledManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderTest {
    private static final String EPC1 = "3034257BF7194E4000001A85", EPC2 = "E28011606000020A12345678";
    private final List<Message> messages = new ArrayList<>();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private Reader reader;
    /** Each frame the sled sends reaches the SDK in two reads, and frames on the SD channel may be spoiled. */
    private volatile boolean spoilSdFrames;

    /**
     * Real behaviour comes from super; rest holds the unread tail of the last frame.
     */
    private final SledManager sled = new SledManager() {
        private byte[] rest;

        @Override
        public int BBSledWrite(byte[] data) {
            written.write(data, 0, data.length);
            return super.BBSledWrite(data);
        }

        @Override
        public byte[] BBSledRead() {
            // A pending tail is served before a new frame is read, so each head is always followed
            // by its own tail.
            byte[] f = rest != null ? rest : super.BBSledRead();
            rest = null;
            // Frames under 4 bytes pass whole, since a 3-byte head would leave no tail.
            if (f.length < 4)
                return f;
            // Bumping the last byte makes a frame starting 0xF3 fail its sum check.
            if (spoilSdFrames && f[0] == (byte) 0xF3)
                f[f.length - 1]++;
            rest = Arrays.copyOfRange(f, 3, f.length);
            return Arrays.copyOf(f, 3);
        }
    };

    @Before
    public void setUp() {
        SledManager.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("sled", sled);
        // Message.obtain copies each message, since the looper recycles the original once
        // handleMessage returns.
        reader = Reader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        reader.SD_Close();
    }

    /**
     * Up to 300 rounds, about 3 seconds plus looper time; a match is removed so a second await for
     * the same pair finds the next one, and null means none came.
     */
    private Message await(int what, int arg1) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages)
                if (m.what == what && m.arg1 == arg1) {
                    messages.remove(m);
                    return m;
                }
            ByteUtil.sleep(10);
        }
        return null;
    }

    private void openAndConnect() {
        assertTrue(reader.SD_Open());
        assertEquals(0, reader.SD_Connect());
    }

    @Test
    public void inventoryReportsQueuedTagsUntilStopped() {
        openAndConnect();
        assertEquals(1, reader.SD_GetConnectState());
        SledManager.queueTags(EPC1, EPC2);
        assertEquals(0, reader.RF_PerformInventory(false, false, false));
        // Inventory reports come as what 0, arg1 5 with the EPC after a 3000 prefix, in queued
        // order.
        assertEquals("3000" + EPC1, await(0, 5).obj);
        assertEquals("3000" + EPC2, await(0, 5).obj);
        assertEquals(0, reader.RF_StopInventory());
        // Tags queued after the stop must give no report, so await runs its full time and returns
        // null.
        SledManager.queueTags(EPC1);
        assertNull(await(0, 5));
    }

    @Test
    public void barcodeScanReportsTheBarcode() {
        openAndConnect();
        SledManager.queueBarcode("8801234567890");
        assertEquals(0, reader.SB_StartScan(true));
        // A barcode comes as what 4, arg1 88, with arg2 0 and the text in obj.
        Message m = await(4, 88);
        assertEquals(0, m.arg2);
        assertEquals("8801234567890", m.obj);
    }

    @Test
    public void argumentsOutOfRangeGiveMinus3BeforeAnyLinkCheck() {
        // No SD_Open has run, so a link check would give -7; each -3 here comes from the argument
        // check alone.
        assertEquals(-3, reader.RF_SetRadioPowerState(31));
        assertEquals(-3, reader.RF_SetRadioPowerState(4));
        assertEquals(-3, reader.SD_SetTriggerMode(2));
        assertEquals(-3, reader.SD_SetBuzzerLevel(3));
        assertEquals(-3, reader.RF_SetSelection(new SelectionCriterias()));
        assertEquals(-3, reader.RF_READ(4, 0, 2, "00000000", false));
        assertEquals(-3, reader.RF_PerformInventoryForLocating("ABC"));
    }

    @Test
    public void commandsNeedAConnectedSled() {
        // Codes follow the link state: -7 before SD_Open, -5 opened but not connected, -9
        // disconnecting unconnected, -10 connecting twice.
        assertEquals(-7, reader.RF_PerformInventory(false, false, false));
        assertTrue(reader.SD_Open());
        assertEquals(0, reader.SD_GetConnectState());
        assertEquals(-5, reader.RF_PerformInventory(false, false, false));
        assertEquals(-5, reader.SB_StartScan(true));
        assertEquals(-5, reader.RF_SetRadioPowerState(20));
        assertEquals(-9, reader.SD_Disconnect());
        assertEquals(0, reader.SD_Connect());
        assertEquals(-10, reader.SD_Connect());
        assertEquals(0, reader.RF_SetRadioPowerState(20));
        assertEquals(20, reader.RF_GetRadioPowerState());
        assertEquals(0, reader.SD_Disconnect());
        // Once disconnected, the battery query is refused with -5 again.
        assertEquals(-5, reader.SD_GetBatteryStatus());
    }

    @Test
    public void framesCarryLengthAndSumAndBadSumsAreDropped() {
        openAndConnect();
        // the connect command as written: 0x53 0x50, type 0, length 8, command 0x70, sum 0x011B
        assertTrue(ByteUtil.toHexString(written.toByteArray()).contains("535000000870011B"));
        written.reset();
        assertEquals(80, reader.SD_GetBatteryStatus());
        // the battery request: A3 A0, sequence, type 0, length 9, command 1, sum of the 7 bytes
        byte[] w = written.toByteArray();
        // at is a byte offset, the hex index halved, since each byte is two hex digits.
        int at = ByteUtil.toHexString(w).indexOf("A3A0") / 2, sum = 0;
        for (int i = at; i < at + 7; i++)
            sum += w[i] & 0xFF;
        // Bytes at+3 to at+8 are type, length, command and the sum as two bytes, high byte first.
        assertEquals("00000901" + String.format("%04X", sum), ByteUtil.toHexString(Arrays.copyOfRange(w, at + 3, at + 9)));
        // With reply frames spoiled the query gets -32; clearing the flag shows the link survived
        // the dropped frames.
        spoilSdFrames = true;
        assertEquals(-32, reader.SD_GetConnectState());
        spoilSdFrames = false;
        assertEquals(1, reader.SD_GetConnectState());
    }

    @Test
    public void epcDecoding() {
        // The decoder takes the 3000-prefixed EPC with an ;rssi suffix and yields an SGTIN URN,
        // while EPC2 gives null.
        assertEquals("urn:epc:id:sgtin:0614141.812345.6789",
                EPCConvert.getInstance().decode("3000" + "3074257BF7194E4000001A85;rssi:-50.0").getDecodeData());
        assertNull(EPCConvert.getInstance().decode(EPC2));
    }
}
