package co.kr.veldazo.sled;

import com.bluebird.sled.SledManager;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Protocol handler that maps each response packet to a status string according to the current
 * command state. It also runs a one-shot timeout that stops inventory when it fires.
 */
class SerProtocol extends BaseProtocol {
   private static final String TAG = SerProtocol.class.getSimpleName();

   private AccessCmdTimeoutThread accessCmdTimeoutThread;
   protected final SerialHandler handler = new SerialHandler(this);
   private Timer mTimeoutTimer = null;
   private TimerTask mTimeoutTimerTask = null;
   private SledManager sledManager;
   private ResponseQueue responseQueue;
   String lastMessage;
   int retryCount = 0;
   int ackCount;


   /**
    * Parses the response packet for the current command state and stores the result as status.
    */
   protected int analyzeSD(byte[] _receivePacket) {
      // Branch selection uses this snapshot, while the closing updateState call reads getState()
      // again.
      int state = getState();

      // Status is reset to "-1" before any check, so every early return below leaves "-1" as the
      // outcome. Callers must read the result from the status, because the return value is always
      // 0.
      this.setStatus("-1");

      Logger.log(3, false, TAG, "analyzeSD::state = " + state);
      if (66112 == state) {
         // The length test must stay ahead of isExpectedResponse, which is passed byte index 5. A
         // packet of 5 bytes or fewer would otherwise throw ArrayIndexOutOfBoundsException. Every
         // branch opens with this same guard.
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }
         // This branch and the following ones up to 66944 set the status without calling
         // isChecksumValid. From 66080 on, a failed checksum yields "-5" instead.
         setStatus(this.parseResult(_receivePacket));
      } else if (66128 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(this.parseResult(_receivePacket));
      } else if (66144 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(this.parseResult(_receivePacket));
      } else if (65552 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

         // Byte 6 is read only when the packet is longer than 7 bytes. A 6- or 7-byte reply is
         // still accepted with status "0" and leaves the sled type unchanged.
         if (_receivePacket != null && _receivePacket.length > 7) {
            updateSledType(_receivePacket[6]);
         }

         setStatus("0");
      } else if (66640 == state) {
         // Posted before the packet is checked, so this message goes out even when the response is
         // too short or does not match the state and the method returns early.
         postMessage(4, 90, 0, (Object) null);

         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(parseResult(_receivePacket));
      } else if (65568 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         setStatus("0");
      } else if (65584 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         setStatus(this.parsePayload(_receivePacket));
      } else if (66448 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          setStatus(this.parseResult(_receivePacket));
      } else if (66064 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
             return 0;
         }

         // When getSledType() is 1, the status comes from getSledInChargeInfo() and the packet
         // payload is not parsed. Any other type parses the payload.
         if (this.getSledType() == 1) {
            String receiveVal = this.getSledInChargeInfo();

            Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + receiveVal);
            setStatus(receiveVal);
         } else {
            String receiveVal = this.parsePayload(_receivePacket);

            Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + receiveVal);
            setStatus(receiveVal);
         }
      } else if (66944 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          setStatus(this.parsePayload(_receivePacket));
      } else if (66080 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         // A matching response with a bad checksum is still accepted. The status becomes "-5" and
         // the state update at the end still runs.
         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65616 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66832 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66864 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66896 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66928 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66400 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseVersionPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66560 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66704 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66672 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65632 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65648 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65664 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65680 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66384 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66048 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65792 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65808 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66688 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66656 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65824 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65888 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66576 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66592 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (67344 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (67360 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66816 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66848 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66880 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66912 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66336 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65904 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parsePayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65920 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66368 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65936 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65872 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66352 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65840 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65856 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseExtendedPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66160 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66176 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66192 == state) {
          if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66304 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseResult(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66320 == state) {
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseResult(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else {
         // Any state not listed above gets the generic handling: the payload is parsed on a valid
         // checksum, and "-5" is stored otherwise.
         if (_receivePacket.length < 6 || !this.isExpectedResponse(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parsePayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      }

      // Reached only when the response was accepted for the current state. A rejected packet
      // returns earlier and leaves the state untouched.
      this.updateState(0, this.getState());
      return 0;
   }

   private void startTimer() {
      // Cancelling first keeps at most one timeout pending. Restarting replaces the earlier
      // deadline instead of adding a second one.
      this.cancelTimer();
      this.mTimeoutTimerTask = new TimerTask() {
         public void run() {
            SerProtocol.this.onTimeout();
         }
      };
      // A fresh Timer is needed each time because a cancelled java.util.Timer rejects further
      // schedule calls with IllegalStateException. Each Timer runs its own background thread.
      this.mTimeoutTimer = new Timer();
      // This timeout fires once, after Config.getTimeoutMillis() milliseconds. onTimeout then runs
      // on the Timer's thread, not the caller's.
      this.mTimeoutTimer.schedule(this.mTimeoutTimerTask, Config.getTimeoutMillis());
   }

   private void cancelTimer() {
      if (this.mTimeoutTimer != null) {
         // Timer.cancel drops the task if it has not run yet, but a task already executing is
         // allowed to finish. Nulling the field makes a repeat call a no-op.
         this.mTimeoutTimer.cancel();
         this.mTimeoutTimer = null;
      }

   }

   /**
    * Runs on the timer's background thread once the delay elapses without cancelTimer having been
    * called.
    */
   private void onTimeout() {
      // Listeners are notified of state 16 only after inventory is stopped and the thread
      // collection is cleared.
      stopInventory();
      this.clearThreadCollection();
      this.notifySledInventoryStateChanged(16);
   }
}
