package net.evdavex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

	/**
	 * Maps phone-state and outgoing-call broadcasts onto call events (received, answered, missed,
	 * started, ended) for subclasses. The last state, number, start time and direction are static,
	 * since a manifest receiver is a new instance per broadcast.
	 */
	public abstract class PhonecallReceiver extends BroadcastReceiver {
		private final String TAG = getClass().getSimpleName();
		private static int lastState = TelephonyManager.CALL_STATE_IDLE;
		private static Date callStartTime;
		private static boolean isIncoming;
		private static String savedNumber;  //because the passed incoming is only valid in ringing


		@Override
		public void onReceive(Context context, Intent intent) {

			// Intents without an action or extras are ignored.
			if(!(intent == null || intent.getAction() == null || intent.getExtras() == null)){
				Log.d(TAG,"action: " + intent.getAction());

                // The dialed number is kept so later OFFHOOK and IDLE events can report it.
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    savedNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
                }else{
                    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                    if(stateStr == null)
                        return;

                    String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // An unrecognized state string is handled as idle.
                    int state = TelephonyManager.CALL_STATE_IDLE;
                    if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                        state = TelephonyManager.CALL_STATE_IDLE;
                    }
                    else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                        state = TelephonyManager.CALL_STATE_OFFHOOK;
                    }
                    else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                        state = TelephonyManager.CALL_STATE_RINGING;
                    }

                    // Only broadcasts that carry a number reach the state machine. Exceptions
                    // thrown by subclass callbacks are printed and swallowed.
                    if(number != null)
                        try{
                            onCallStateChanged(context, state, number);
                        }catch(Exception e){
                            System.out.println(e.toString());
                        }

                }
            }

		}

		public void onCallStateChanged(Context context, int state, String number) {
            if(context == null)
                return;

            // From API 21 a repeated state is skipped. On older versions it is processed again.
            if(lastState == state && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                Log.d(TAG,"last state == current state: " + state);
                return;
            }

			switch (state){
				case TelephonyManager.CALL_STATE_RINGING:
					isIncoming = true;
					callStartTime = new Date();
					// Saved because later states are reported against this number.
					savedNumber = number;
                    if(number != null)
					    onIncomingCallReceived(context, number, callStartTime);
				break;
				case TelephonyManager.CALL_STATE_OFFHOOK:

                 	//Ringing->offhook is the pickup of an incoming call; otherwise an outgoing call started
					if(lastState != TelephonyManager.CALL_STATE_RINGING){
						isIncoming = false;
						callStartTime = new Date();
						if (savedNumber != null) {
                            onOutgoingCallStarted(context, savedNumber, callStartTime);
                        }
					}else{
						isIncoming = true;
						callStartTime = new Date();
                        if (savedNumber != null) {
                            onIncomingCallAnswered(context, savedNumber, callStartTime);
                        }
                    }

				break;
				case TelephonyManager.CALL_STATE_IDLE:
					//Went to idle-  this is the end of a call.  What type depends on previous state(s)
					if(lastState == TelephonyManager.CALL_STATE_RINGING){
						//Ring but no pickup-  a miss
                        if (savedNumber != null) {
                            // A missed call reports the time ringing began.
                            onMissedCall(context, savedNumber, callStartTime);
                        }
					}
					else if(isIncoming){
                        if (savedNumber != null) {
                            onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                        }
					}
					else{
                        if (savedNumber != null) {
                            onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                        }
					}
				break;
			}
			// Updated last, so the switch above compares against the previous state.
			lastState = state;
		}


		//Derived classes should override these to respond to specific events of interest
		protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);
		protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);
		protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

		protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);
		protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

		protected abstract void onMissedCall(Context ctx, String number, Date start);

	}
