/*
 * Drives a BLE lock through one session. connectTo either connects straight to a known address or
 * scans for an advertisement that carries the target MAC. The GATT callback then discovers the
 * lock service, enables notifications and chains requests as each encrypted 16-byte reply arrives:
 * token first, then power, then beam id or lock status, except for the kick-scooter apps. Results
 * go to lockCallback.onPair as a code plus a flag, and the owning WXEntryActivity's webDelegate
 * shows tips, failures and loading. Flags such as connected, connecting, retryScheduled,
 * beaconFound and beaconPending are shared by GATT callbacks, timer threads, a watchdog thread and
 * Handler posts, and failure paths cancel timers and call disconnect() so that a later connectTo
 * starts clean.
 */
package com.dorvetec.ohbike.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.GUI.CustomDialog;
import com.dorvetec.ohbike.beacon.BeaconParser;
import com.dorvetec.ohbike.command.BleCommandSender;
import com.dorvetec.ohbike.response.ResponseParser;
import com.dorvetec.ohbike.config.AppSession;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.dialog.DialogHelper;
import com.dorvetec.ohbike.listener.IntPairListener;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.EventLogger;
import com.dorvetec.ohbike.util.HexUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.util.ToastUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects mContext to be a WXEntryActivity, because callbacks cast it to reach webDelegate, and an
 * Activity, because of runOnUiThread and startActivityForResult.
 */
public class BleLockController {

	/**
	 * Start of the current connectTo in epoch milliseconds; reportScanTime measures the scan
	 * duration from it.
	 */
	public long time;
	/**
	 * Number of automatic reconnects made by close()'s retry task; reset to 0 once services are
	 * discovered or a timeout gives up.
	 */
	public int count = 0;
	/**
	 * Set when the beacon scan sees a configured beacon during a close, so a later lock-status
	 * reply can report at once instead of waiting.
	 */
	public boolean beaconFound = false;
	public boolean isSendingOpenLock = false;
	/**
	 * When true, isTargetBeacon accepts any scanned device as the beacon.
	 */
	public boolean skipBeaconCheck = false;
	/**
	 * Selects the close flow over the open flow in reply handling, timeouts and beacon scanning;
	 * it is a boxed Boolean that conditions unbox, so it must never hold null.
	 */
	public Boolean isClosingLock = false;
	public boolean isIbeaconEnabled = false;
	/**
	 * Set from outside; once true, isTargetBeacon rejects every beacon and checkBeaconTimeout may
	 * report a pending close.
	 */
	public boolean isBeaconReady = false;
	public int rssiThreshold = -85;
	/**
	 * MAC of the targeted lock, stored uppercase by connectTo and empty until the first call.
	 */
	public String deviceAddress = "";

	int beaconScanCount = 0;
	int beaconRetryCount = 0;

	/**
	 * Current connection, replaced by each connectGatt and nulled by disconnect(); close() retries
	 * only while it is non-null, so a disconnection callback after the controller itself
	 * disconnected schedules no retry.
	 */
	BluetoothGatt gatt;
	BluetoothGattCharacteristic notifyCharacteristic;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * The four lock UUIDs are read from string resources in the constructor.
	 */
	public final UUID SERVICE_UUID;
	public final UUID NOTIFY_CHARACTERISTIC_UUID;
	public final UUID DESCRIPTOR_UUID;
	public final UUID WRITE_CHARACTERISTIC_UUID;

	/**
	 * connectDevice sets this before connectGatt even returns, so it also blocks a second connect
	 * from later scan hits, not just a live link.
	 */
	private boolean connected = false;
	private boolean connecting = false;
	/**
	 * Keeps onConnectFailed from queuing more than one reconnect while a burst of failure
	 * callbacks arrives.
	 */
	private boolean retryScheduled = false;
	/**
	 * True when the lock has answered during a close but no beacon has been seen yet; the beacon
	 * scan or checkBeaconTimeout then delivers the result.
	 */
	private boolean beaconPending = false;
	private boolean retryTipShown = false;

	public IntPairListener lockCallback;
	private Context mContext;
	private final BluetoothManager bluetoothManager;
	private Thread watchdogThread;
	/**
	 * Each java.util.Timer runs its own thread and rejects new schedules after cancel(), so the
	 * cancel helpers null these fields and callers build fresh ones.
	 */
	private Timer retryTimer;
	private TimerTask retryTimerTask;
	private Timer lockTimer;
	private TimerTask lockTimerTask;
	private Timer scanTimer;
	private TimerTask scanTimerTask;

	private BleCommandSender bleProtocol;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
	 * beacon-tip polling and the Android 8 fallback run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Polls once a second after the first non-matching beacon result. It shows the tip a single
	 * time and keeps reposting itself, and once beaconFound turns true it hides the tip and stops.
	 */
	private Runnable beaconTipRunnable = new Runnable() {
		@Override
		public void run() {
			if (beaconFound) {
				((WXEntryActivity) mContext).webDelegate.hideBeaconTip();
				retryTipShown = false;
				handler.removeCallbacks(this);
				return;
			}

			if (!retryTipShown) {
				((WXEntryActivity) mContext).webDelegate.showBeaconTip(((WXEntryActivity) mContext).getResources()
						.getString(R.string.beacon_undesignated_tips));
				retryTipShown = true;
			}

			handler.postDelayed(this, 1000);
		}
	};

	private boolean watchdogRunning = false;
	private boolean servicesDiscovered = false;
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; other states
			// are ignored.
			if (newState == 2) {
				onGattConnected(gatt);
			} else if (newState == 0) {
				LogUtil.logDebug("TAG11", "DISCONNECTED==" + status + "==gatt" + gatt);
				LogUtil.appendLog(10008);
				String disconnectData = "{\"errorCode\":\"" + status + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.deviceDisconnected", disconnectData);
				// Status 133 only gets its own log code. Every disconnection then goes through
				// onConnectFailed, which reconnects only if gatt is still set.
				if (status == 133) {
					LogUtil.appendLog(10038);
					LogUtil.putExtra("errorMessage", "Device is disconnect,errorcode is 133");
				} else {
					LogUtil.appendLog(10039);
					LogUtil.putExtra("errorMessage", "Device is disconnect,errorcode is " + status);
				}
				LogUtil.appendLog(10009);
				onConnectFailed();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtil.logDebug("TAG11", "onServicesDiscovered==" + status);
			// 0 is BluetoothGatt.GATT_SUCCESS; any other status is handled as a failed connection
			// and retried.
			if (status == 0) {
				handleServicesDiscovered(gatt);
			} else {
				LogUtil.logDebug("TAG11", "onServicesDiscovered==STATE_DISCONNECTED");
				LogUtil.appendLog(10013);
				LogUtil.appendLog(10014);
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.serviceDisconnected",
						"{\"des\":\"Service disconnected\"}");
				onConnectFailed();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LogUtil.logDebug("TAG11", "onDescriptorWrite");
			// Notifications are enabled once this write completes, so this is the first point at
			// which the lock can answer. Without a lockCallback no token is requested and the
			// connection stays idle.
			if (lockCallback != null) {
				LogUtil.appendLog(10015);
				bleProtocol.sendGetToken(BleLockController.this.gatt, (WXEntryActivity) mContext);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			LogUtil.logDebug("TAG11", "onCharacteristicRead: " + status);

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LogUtil.logDebug("TAG11", "onCharacteristicChanged");
			LogUtil.logDebug("TAG11", gatt+"=="+BleLockController.this.gatt);
			byte[] tmp = characteristic.getValue();
			// A reply must carry at least one 16-byte block; bytes past the first 16 are ignored.
			if (tmp == null || tmp.length < 16) {
				String replyData = "{\"replyStr\":\"" + (tmp == null ? "null" : ActivityUtil.bytesToHex(tmp)) + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.unknowBluetoothReply", replyData);
				return;
			}
			byte[] encrypted_data = new byte[16];

			System.arraycopy(tmp, 0, encrypted_data, 0, 16);
			// Decrypts with the session's encryptKey bytes; a null or wrong-sized result is logged
			// and dropped just like a short reply.
			byte[] data = ActivityUtil.decrypt(encrypted_data, AppSession.lockState.encryptKey.getBytes());

			if(data == null || data.length != 16){
				String replyData = "{\"replyStr\":\"" + (data == null ? "null" : ActivityUtil.bytesToHex(data)) + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.unknowBluetoothReply", replyData);
				return;
			}
			// The parsed code chooses the next step; in the cases below, data[3] holds each
			// reply's status or value byte.
			int replyCode = ResponseParser.parseResponseCode(data);
			LogUtil.logDebug("TAG11","replyId=="+replyCode);
			switch (replyCode) {
			// Token reply: stores the token, then takes the kick-scooter branch for the matching
			// app type and names, or otherwise asks for the battery level.
			case 1538:
				AppSession.lockState.setToken(data);
				LogUtil.appendLog(10016);
				String tokenData = "{\"token\":\"" + ActivityUtil.bytesToHex(AppSession.lockState.token) + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.getTokenReply", tokenData);

				if (AppState.appType.equals("ekickscooter")
						&& (AppSession.appInfo.appName.toLowerCase().contains("sharingos")
								|| AppSession.appInfo.appName.toLowerCase().contains("hopon")
						|| (AppSession.appInfo.appName.toLowerCase().contains("scoot")))) {
					// In a close for these apps no real reply is awaited. The close command is
					// sent, a synthetic reply with 0 at index 3 is handled at once as success, and
					// a second disconnect follows one second later on a new Timer.
					if (isClosingLock) {
						
						bleProtocol.sendCloseKickScooter(BleLockController.this.gatt, AppSession.lockState.token,
								AppSession.lockState.password.getBytes(), (WXEntryActivity) mContext);
						if (AppState.appType.equals("ekickscooter")
								&& (AppSession.appInfo.appName.toLowerCase().contains("sharingos")
										|| AppSession.appInfo.appName.toLowerCase().contains("hopon")
								|| (AppSession.appInfo.appName.toLowerCase().contains("scoot")))) {
							handleKickScooterCloseReply(new byte[] {0, 0, 0, 0}, 1298);
							TimerTask timerTask = new TimerTask(){
							    public void run() {
							        disconnect();
							    }
							};
							Timer timer = new Timer();
							timer.schedule(timerTask, 1000);
						}
					} else {
						// Outside a close, the token alone completes the connection for these apps
						// and is reported as 108 with flag 1.
						lockCallback.onPair(108, 1);
					}
				} else {
					bleProtocol.sendGetPower(gatt, AppSession.lockState.token, (WXEntryActivity) mContext);
				}
				break;

			// Power reply: commandType 5 asks for the beam id next, and any other type goes
			// straight to the lock status.
			case 514:

				byte power = data[3];

				AppSession.appInfo.power = power;

				LogUtil.appendLog(10017);
				String powerData = "{\"power\":\"" + AppSession.appInfo.power + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.getPowerReply", powerData);
				if (AppSession.lockState.commandType == 5) {
					bleProtocol.sendGetBeamId(gatt, AppSession.lockState.token, (WXEntryActivity) mContext);
				} else {
					bleProtocol.sendGetLockStatus(gatt, AppSession.lockState.token, (WXEntryActivity) mContext);
				}

				break;

			case 1295:

				handleLockStatusReply(data);
				break;

			case 1282:
				handleOpenLockReply(data, 1282);
				break;

			// Close replies that really come from the lock use the same handler as the synthetic
			// one above.
			case 1298:
				handleKickScooterCloseReply(data, 1298);
				break;

			// Beam id reply: status 0 at index 3 means bytes 4 to 9 hold the six-byte id, which is
			// stored as hex. The lock status is requested next, except that a failed read during a
			// close ends the close.
			case 2306:

				byte status = data[3];
				JSONObject beamIdJson = new JSONObject();
				if (status == 0) {
					byte[] beamId = new byte[6];
					System.arraycopy(data, 4, beamId, 0, 6);

					AppSession.lockState.beamId = ActivityUtil.bytesToHex(beamId);

					bleProtocol.sendGetLockStatus(gatt, AppSession.lockState.token, (WXEntryActivity) mContext);

					try {
						beamIdJson.put("beamid", AppSession.lockState.beamId);
						beamIdJson.put("status", "success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A close stops here without a beam id. This shows the failure, cancels the
					// scan timeout, disconnects, stops the beacon scan and clears beacon state,
					// and lockCallback is not called.
					if (isClosingLock) {
						((WXEntryActivity) mContext).webDelegate.showBeamIdFailed();
						cancelScanTimers();
						disconnect();

						bluetoothAdapter.stopLeScan(beaconScanCallback);

						cancelBeaconTimers();
					} else {
						bleProtocol.sendGetLockStatus(gatt, AppSession.lockState.token, (WXEntryActivity) mContext);
					}

					try {
						beamIdJson.put("beamid", "");
						beamIdJson.put("status", "failed");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				String beamIdData = beamIdJson.toString();
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.getBeamIdReply", beamIdData);

				break;

			// Unrecognised codes are only logged, and the flow waits for a timeout or another
			// reply.
			default:
				String unknownReplyData = "{\"replyStr\":\"" + ActivityUtil.bytesToHex(data) + "\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.unknowBluetoothReply", unknownReplyData);
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.w("TAG", "onCharacteristicWrite: " + status);

		}
	};

	/**
	 * Separate callback instances for the beacon and device scans let stopLeScan end one scan
	 * while the other keeps running.
	 */
	private BluetoothAdapter.LeScanCallback beaconScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onBeaconScanned(device, rssi, scanRecord);
		}
	};

	private BluetoothAdapter.LeScanCallback deviceScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onDeviceScanned(device, scanRecord);
		}
	};

	/**
	 * A malformed UUID resource throws from UUID.fromString here. A missing adapter only raises an
	 * alert, and the object is still built with bluetoothAdapter null.
	 */
	public BleLockController(Context context) {
		mContext = context;
		SERVICE_UUID = UUID.fromString(mContext.getString(R.string.lock_service_uuid));
		NOTIFY_CHARACTERISTIC_UUID = UUID.fromString(mContext.getString(R.string.lock_notify_uuid));
		DESCRIPTOR_UUID = UUID.fromString(mContext.getString(R.string.lock_descriptor_uuid));
		WRITE_CHARACTERISTIC_UUID = UUID.fromString(mContext.getString(R.string.lock_write_uuid));
		bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

		bluetoothAdapter = bluetoothManager.getAdapter();
		scannedAddresses = new ArrayList<>();

		if (bluetoothAdapter == null) {

			DialogHelper.showAlert(mContext, mContext.getString(R.string.device_dont_support_ble),
					mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, "", null);

		}

		bleProtocol = new BleCommandSender();

		// The iBeacon check during a close is switched on by a feature resource and stays on for
		// the object's life.
		if (ActivityUtil.isFeatureOn(mContext, R.string.ibeacon_open)) {
			isIbeaconEnabled = true;
		}
	}

	/**
	 * Calls BluetoothGatt's hidden refresh method by reflection to clear the connection's cached
	 * services. It returns false for null, or when the lookup or call throws, since getMethod
	 * throws rather than returning null.
	 */
	public boolean refreshGatt(BluetoothGatt gatt) {
		if (gatt == null) {
			return false;
		}
		Method refreshMethod;
		try {
			refreshMethod = gatt.getClass().getMethod("refresh");
			if (refreshMethod != null) {
				return (Boolean) refreshMethod.invoke(gatt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Addresses already seen in advertisements or tried by the Android 8 fallback. Entries are
	 * only added, and connectTo uses membership to choose fastConnect over a scan.
	 */
	private ArrayList<String> scannedAddresses;

	/**
	 * Reconnect path for failures. It acts only while gatt is set: it tears the connection down,
	 * then reconnects to deviceAddress after 300 ms on a fresh Timer. retryScheduled stays true
	 * until that task runs, so onConnectFailed queues nothing more meanwhile.
	 */
	private void close() {
		if (gatt != null) {
			disconnect();
			connected = false;

			retryScheduled = true;
			retryTimer = new Timer();
			retryTimerTask = new TimerTask() {

				@Override
				public void run() {
					connectTo(deviceAddress);
					retryScheduled = false;
					count = count + 1;
					LogUtil.logDebug("TAG11", "");
					String data = "{\"des\":\"Retry connect\"}";

					LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.retryConnect", data);

					LogUtil.appendLog(10025);
				}
			};
			retryTimer.schedule(retryTimerTask, 300);

		}

	}

	/**
	 * Leaves the fields set; close() always assigns a new timer and task before scheduling.
	 */
	private void cancelRetryTimers() {
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		if (retryTimerTask != null) {
			retryTimerTask.cancel();
		}
	}

	/**
	 * Closing: with iBeacon on, the result may wait for the beacon; otherwise the status is
	 * reported with flag 1 and the link ends. Opening: an in-flight open command is settled by
	 * this reply, with status 0 reported as 1282; without one, the raw status is reported with
	 * flag 0.
	 */
	private void handleLockStatusReply(byte[] data) {
		byte receiveLockStatus = data[3];
		String lockStatus = "{\"lockStatus\":\"" + receiveLockStatus + "\"}";
		LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.getLockStatusReply", lockStatus);
		LogUtil.logDebug("TAG11", "lockStatus::" + (int) receiveLockStatus);

		if (isClosingLock) {
			LogUtil.logDebug("TAG11", beaconFound + "");
			if (isIbeaconEnabled) {
				handleBeaconCallback(receiveLockStatus);
			} else {
				// The logged message treats status 0 as the lock still being open while closing.
				if (receiveLockStatus == 0) {
					LogUtil.appendLog(10021);
					LogUtil.putExtra("errorMessage", "Closing lock but the lock status is opened,Close lock failed");
				} else {
					LogUtil.appendLog(10020);
				}
				cancelScanTimers();
				disconnect();
				lockCallback.onPair(receiveLockStatus, 1);
			}

		} else {
			if (receiveLockStatus == 0) {
				LogUtil.appendLog(10019);
				LogUtil.putExtra("errorMessage", "Opening lock but the lock device status has opened,Open lock failed");
			} else {
				LogUtil.appendLog(10018);
			}
			// A lock-status reply that arrives while an open command is marked as sent counts as
			// that command's result.
			if (isSendingOpenLock) {
				LogUtil.logDebug("TAG11", "isSendOpenLockCommand==" + receiveLockStatus);
				if (receiveLockStatus == 0) {
					if (lockCallback != null) {
						lockCallback.onPair(1282, 0);
					}
				} else {
					((WXEntryActivity) mContext).webDelegate.showOpenLockFailed();
				}
				disconnect();
				isSendingOpenLock = false;
			} else {
				lockCallback.onPair(receiveLockStatus, 0);
			}
		}
	}

	/**
	 * Status 0 reports success with the given command code and disconnects. Status 1 shows an
	 * error and disconnects. Any other value only cancels the scan timeout and leaves the
	 * connection open.
	 */
	private void handleKickScooterCloseReply(byte[] data, int command) {
		cancelScanTimers();
		byte openCloseState = data[3];
		String openCloseCommand = "{\"result\":\"" + ActivityUtil.bytesToHex(data) + "\"}";
		LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.kickScooterCloseReply", openCloseCommand);
		LogUtil.logDebug("TAG11", "openLockReplyCode==" + openCloseState);

		switch (openCloseState) {
		case 0:
			if (lockCallback != null) {
				lockCallback.onPair(command, openCloseState);
			}
			disconnect();
			break;

		case 1:
			ToastUtil.showError(mContext, "ble protocol shows can close the eKickScooter failed");
			LogUtil.appendLog(11050);
			((WXEntryActivity) mContext).webDelegate.hideLoading();
			disconnect();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the scan timeout and the in-flight flags before branching. Status 0 reports success
	 * and disconnects. Status 1 shows the failure, logs an openLock event and disconnects. Status
	 * 2 is reported as onPair(2, 0) and keeps the connection.
	 */
	private void handleOpenLockReply(byte[] data, int command) {
		cancelScanTimers();
		connecting = false;
		isSendingOpenLock = false;

		byte openCloseReplyCode = data[3];
		String openCloseReply = "{\"result\":\"" + ActivityUtil.bytesToHex(data) + "\"}";
		LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.openLockReply", openCloseReply);
		LogUtil.logDebug("TAG11", "openLockReplyCode==" + openCloseReplyCode);

		switch (openCloseReplyCode) {
		case 0:
			if (lockCallback != null) {
				LogUtil.logDebug("dedwfrfr", "UNLOCK_IS_SUCCESSFUL==" + openCloseReplyCode);
				LogUtil.appendLog(10022);
				lockCallback.onPair(command, openCloseReplyCode);
				LogUtil.logDebug("TAG11", "Open Lock Successful,Lock status is " + openCloseReplyCode);

			}
			disconnect();
			break;
		case 1:
			LogUtil.logDebug("dedwfrfr", "UNLOCK_IS_FAILED==" + openCloseReplyCode);
			ToastUtil.showToast(mContext, mContext.getString(R.string.unlock_failed));
			LogUtil.appendLog(10023);
			LogUtil.logDebug("TAG11", "Open Lock Failed,Lock status is " + openCloseReplyCode);
			((WXEntryActivity) mContext).webDelegate.showOpenLockFailed();
			((WXEntryActivity) mContext).webDelegate.hideLoading();
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("flurryBluetoothOpenLockSuccess", false);
			EventLogger.logEvent("openLock", properties);
			disconnect();
			break;
		case 2:
			LogUtil.logDebug("dedwfrfr", "UNLOCK_IS_STUCK==" + openCloseReplyCode);
			if (lockCallback != null) {
				lockCallback.onPair(2, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A connection event for a GATT object other than the current one comes from an earlier
	 * attempt. It is closed, and connectTo restarts from scratch, which also tears down the
	 * current attempt.
	 */
	private void onGattConnected(BluetoothGatt gatt) {
		LogUtil.logDebug("TAG11", "connected");
		LogUtil.appendLog(10004);
		if (gatt != this.gatt) {
			LogUtil.logDebug("TAG11", "");
			LogUtil.appendLog(10005);
			gatt.close();
			LogUtil.appendLog(10006);
			String connectError = "{\"des\":\"Connect Gatt is error\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.connectIsError", connectError);
			connectTo(deviceAddress);
			return;
		}
		String connectSuccess = "{\"des\":\"Connect is successful\"}";
		LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.connectSuccessful", connectSuccess);
		connected = true;
		retryScheduled = false;
		

		// The link is up, so pending reconnects are cancelled; the watchdog keeps running until
		// services are discovered.
		cancelRetryTimers();

		LogUtil.appendLog(10007);
		String discoverServiceTry = "{\"des\":\"Try to discover services\"}";
		LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.tryToDiscoverServices", discoverServiceTry);
		gatt.discoverServices();
	}

	/**
	 * Counts as a successful connection: it resets the retry count and stops the watchdog and
	 * pending retries before checking the service. A missing service or notify characteristic goes
	 * through onConnectFailed, that is, a reconnect.
	 */
	private void handleServicesDiscovered(BluetoothGatt gatt) {
		servicesDiscovered = true;
		count = 0;
		watchdogRunning = false;
		cancelConnectWatchdog();
		cancelRetryTimers();
		
		LogUtil.appendLog(10010);
		BluetoothGattService service = gatt.getService(SERVICE_UUID);

		if (service == null) { // 找不到Service UUID
			LogUtil.appendLog(10011);
			String discoverServiceFail = "{\"des\":\"Discover services is failed\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.discoverServicesFailed",
					discoverServiceFail);
			onConnectFailed();
			LogUtil.appendLog(10012);
			LogUtil.logDebug("TAG11", "onServicesDiscovered==异常");
		} else {
			String discoverServiceSuccess = "{\"des\":\"Discover services is successful\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.discoverServicesSuccessful",
					discoverServiceSuccess);

			String read = "{\"des\":\"Try to read characteristic\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.tryToReadCharacteristic", read);
			notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
			if (notifyCharacteristic == null) {
				LogUtil.appendLog(10036);
				String readFail = "{\"des\":\"Read characteristic is failed\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.readCharacteristicFailed", readFail);
				onConnectFailed();
				LogUtil.appendLog(10037);
				LogUtil.logDebug("TAG11", "Characteristic==异常");
				return;
			}

			// BleCommandSender writes every later command through this characteristic, so it must
			// be set before the descriptor write starts the token request.
			bleProtocol.setCharacteristic(service.getCharacteristic(WRITE_CHARACTERISTIC_UUID));

			// Both the local notification flag and the descriptor write are needed for replies to
			// reach onCharacteristicChanged. The write's completion calls onDescriptorWrite, which
			// sends the token request.
			gatt.setCharacteristicNotification(notifyCharacteristic, true);

			BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(DESCRIPTOR_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

			gatt.writeDescriptor(descriptor);

			LogUtil.logDebug("TAG11", "");
		}

	}

	/**
	 * A beacon seen earlier, or status 0, reports at once with flag 1 and tears everything down.
	 * Any other status sets beaconPending and leaves the beacon scan running, so onBeaconScanned
	 * or checkBeaconTimeout reports later as onPair(1, 1).
	 */
	private void handleBeaconCallback(int receiveLockStatus) {
		if (beaconFound) {
			bluetoothAdapter.stopLeScan(beaconScanCallback);
			lockCallback.onPair(receiveLockStatus, 1);

			cancelScanTimers();
			cancelBeaconTimers();
			disconnect();
			beaconFound = false;
			beaconPending = false;
			LogUtil.logDebug("TAG11", "回调时已经扫到beacon");
		} else {
			if (receiveLockStatus == 0) {
				bluetoothAdapter.stopLeScan(beaconScanCallback);
				lockCallback.onPair(receiveLockStatus, 1);
				cancelScanTimers();
				cancelBeaconTimers();
				disconnect();
				beaconFound = false;
				beaconPending = false;
			} else {
				beaconFound = false;
				beaconPending = true;
				LogUtil.logDebug("TAG11", "还没扫描到ibeacon 设置标记等ibeacon扫到后才回调");
			}
		}
	}

	/**
	 * Synchronized together with connectTo and disconnect's block, so the retryScheduled check and
	 * close() do not interleave with a reconnect.
	 */
	private synchronized void onConnectFailed() {

		if (!retryScheduled) {
			close();
		}

	}

	/**
	 * Stops the device scan outside the lock, then refreshes, disconnects and closes gatt under
	 * it. Repeated calls find gatt null and only stop the scan.
	 */
	public void disconnect() {
		bluetoothAdapter.stopLeScan(deviceScanCallback);
		synchronized (this) {
			if (gatt != null) {

				LogUtil.logDebug("TAG11", "disconnect: " + gatt);
				LogUtil.logDebug("TAG11", "isSendOpenLockCommand==disconnect" + isSendingOpenLock);
				refreshGatt(gatt);
				gatt.disconnect();
				gatt.close();
				gatt = null;
			}

		}
	}

	/**
	 * Needs the current gatt and the token from an earlier reply. commandType 10 sends a 13-byte
	 * key parsed from keyHex, and other types send openLockType. isSendingOpenLock lets a
	 * following lock-status reply count as the result.
	 */
	public void sendOpenLock(int openLockType) {
		if (AppSession.lockState.commandType == 10) {
			byte[] keyByteArray = hexToBytes(AppSession.lockState.keyHex);
			bleProtocol.sendOpenLockWithKey(gatt, AppSession.lockState.token,
					AppSession.lockState.password.getBytes(), keyByteArray, (WXEntryActivity) mContext);
			isSendingOpenLock = true;
		} else {
			bleProtocol.sendOpenLock(gatt, AppSession.lockState.token, AppSession.lockState.password.getBytes(),
					openLockType, (WXEntryActivity) mContext);
			isSendingOpenLock = true;

			// For these kick-scooter apps, success is reported right away with a synthetic reply
			// whose index 3 is 0.
			if (AppState.appType.equals("ekickscooter")
					&& (AppSession.appInfo.appName.toLowerCase().contains("sharingos")
							|| AppSession.appInfo.appName.toLowerCase().contains("hopon")
							|| (AppSession.appInfo.appName.toLowerCase().contains("scoot")))) {
				handleOpenLockReply(new byte[] {0, 0, 0, 0}, 1282);
				TimerTask timerTask = new TimerTask(){
				    public void run() {
				        disconnect();
				    }
				};
				Timer timer = new Timer();
				// handleOpenLockReply has already disconnected, so when gatt is still null this
				// call only stops the device scan.
				timer.schedule(timerTask, 1000);
			}
		}
	}

	/**
	 * Reads exactly the first 26 characters as 13 hex byte pairs; a shorter string throws
	 * ArrayIndexOutOfBoundsException, and extra characters are ignored.
	 */
	public static byte[] hexToBytes(String s) {
		byte[] b = new byte[13];
		byte[] hex = s.getBytes();
		for (int i = 0; i < 13; i++) {
			b[i] = combineNibbles(hex[2 * i], hex[2 * i + 1]);
		}

		return b;
	}

	/**
	 * Example: '1','f' gives (1 << 4) ^ 15 = 0x1F; 'f','f' gives the byte 0xF0 (-16) XOR 15 = -1,
	 * that is 0xFF.
	 */
	public static byte combineNibbles(byte highNibble, byte lowNibble) {
		return (byte) (((byte) (Character.digit(highNibble, 16) << 4))
				^ (Character.digit(lowNibble, 16)));
	}

	/**
	 * Resets per-attempt flags and the connection, stamps time for reportScanTime and starts the
	 * beacon scan if a close needs it, then connects directly or scans. beaconFound is cleared
	 * first, so startBeaconScan never skips here.
	 */
	public synchronized void connectTo(String address) {
		connected = false;
		beaconFound = false;
		beaconPending = false;
		connecting = false;
		scanStarted = false;
		disconnect();
		bluetoothAdapter.stopLeScan(deviceScanCallback);

		time = System.currentTimeMillis();
		startBeaconScan();

		// deviceAddress is stored uppercase, so the equality test matches only an argument in that
		// same form; otherwise membership in scannedAddresses decides.
		if (deviceAddress.equals(address) || scannedAddresses.contains(address)) {
			deviceAddress = address.toUpperCase();
			fastConnect();
		} else {
			deviceAddress = address.toUpperCase();
			startScan();
		}
	}

	/**
	 * Returns true only when an adapter exists and is enabled. Without an adapter it alerts and
	 * logs an openLock failure event; when Bluetooth is off it asks the user to turn it on and
	 * returns false.
	 */
	public boolean checkBluetoothEnabled(int requestCode) {
		if (bluetoothAdapter == null) {
			DialogHelper.showAlert(mContext, mContext.getString(R.string.device_dont_support_ble),
					mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, "", null);
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("openLockFailure", "USER_DEVICE_NOT_SUPPORT_BLUETOOTH");
			EventLogger.logEvent("openLock", properties);
			return false;
		}
		if (!bluetoothAdapter.isEnabled()) {
			requestEnableBluetooth(requestCode);
			return false;
		}
		return true;
	}

	/**
	 * The user's answer comes back to the Activity's onActivityResult with the given requestCode.
	 */
	private void requestEnableBluetooth(int requestCode) {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		((Activity) mContext).startActivityForResult(enableIntent, requestCode);
	}

	/**
	 * The scan keeps running until connectDevice, disconnect or resetState stops it; the 20 s
	 * timeout is armed on the UI thread.
	 */
	public void startScan() {

		bluetoothAdapter.startLeScan(deviceScanCallback);
		LogUtil.putExtra("connectWay", "Connect way is scan");

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				startScanTimeout();
			}
		});

	}

	/**
	 * Both branches fire after 20 s. Closing reports 65021, with getBeaconStatus() as the flag,
	 * and resets all state. Opening drops the link and offers retry (connectTo) or cancel (onPair
	 * 65535, 0), then clears the retry and watchdog state.
	 */
	private void startScanTimeout() {
		// A pending timeout keeps its timer (and its deadline).
		if (scanTimer == null) scanTimer = new Timer();
		if (isClosingLock) {
			if (scanTimerTask == null) {
				scanTimerTask = new TimerTask() {

					@Override
					public void run() {

						FlurryAgent.logEvent("flurryScanBikeTimeOut");

						lockCallback.onPair(65021, getBeaconStatus());
					
						resetState();

						String data = "{\"des\":\"Close lock time out\"}";
						LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.closeLockTimeOut", data);
					}
				};
				scanTimer.schedule(scanTimerTask, 20000);
			}
		} else {
			if (scanTimerTask == null) {
				scanTimerTask = new TimerTask() {

					@Override
					public void run() {

						disconnect();
						connecting = false;
						isSendingOpenLock = false;

						if (AppSession.appInfo.appName.contains("Indigo")) {
							showBlueToothRetryDialog(mContext);
						} else {
							DialogHelper.showAlert(mContext, mContext.getString(R.string.can_not_find_bikes),
									mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isClosingLock) {
												LogUtil.appendLog(10029);
											} else {
												LogUtil.appendLog(10000);
											}

											connectTo(deviceAddress);
										}
									}, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											lockCallback.onPair(65535, 0);
											disconnect();
										}
									});
						}

						LogUtil.appendLog(10026);
						((WXEntryActivity) mContext).webDelegate.hideLoading();
						count = 0;
						watchdogRunning = false;
						retryScheduled = false;
						cancelConnectWatchdog();
						cancelRetryTimers();
						// Called from inside the task, this cancels and nulls its own Timer, so
						// the next start builds a new one.
						cancelScanTimers();

						FlurryAgent.logEvent("flurryScanBikeTimeOut");
						String data = "{\"des\":\"Open lock time out\"}";
						LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.openLockTimeOut", data);

					}
				};
				scanTimer.schedule(scanTimerTask, 20000);
			}
		}
	}

	/**
	 * Runs only for a close with iBeacon enabled; it does nothing once the beacon has been found.
	 */
	private void startBeaconScan() {
		if (isIbeaconEnabled) {
			if (isClosingLock) {
				if (beaconFound) {
					return;
				}
				bluetoothAdapter.startLeScan(beaconScanCallback);
			}
		}
	}

	/**
	 * Interrupting ends the watchdog's sleep with InterruptedException, so its retry branch never
	 * runs.
	 */
	private void cancelConnectWatchdog() {
		servicesDiscovered = false;
		if (watchdogThread != null) {
			watchdogThread.interrupt();// 线程中断
			watchdogThread = null;
		}
	}

	/**
	 * If services are not discovered within 10 s, it disconnects and calls connectTo again.
	 * watchdogRunning is set inside the thread and keeps further calls from starting a second
	 * watchdog while one sleeps.
	 */
	public void startConnectWatchdog() {
		if (!watchdogRunning) {

			watchdogThread = new Thread(new Runnable() {

				@Override
				public void run() {

					watchdogRunning = true;
					try {

						Thread.sleep(10000);
						if (servicesDiscovered) {
							return;
						}
						if (!Thread.currentThread().isInterrupted()) {

							LogUtil.logDebug("TAG11", "unConnectRetry重连==");

							LogUtil.appendLog(10027);
							String connectTimeOut = "{\"des\":\"Connecting,but time out,start retry\"}";
							LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.sendConnectTimeOut",
									connectTimeOut);

							disconnect();
							// The reconnection starts a watchdog of its own.
							watchdogRunning = false;
							connectTo(deviceAddress);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();

						LogUtil.logDebug("TAG11", "unConnectRetry异常");
					}
				}
			});

			watchdogThread.start();
		}

	}

	/**
	 * Lets onDeviceScanned log only the first scan result after each connectTo.
	 */
	private boolean scanStarted = false;

	/**
	 * Used when the address is already known. It skips scanning, connects through getRemoteDevice
	 * on the UI thread with autoConnect false (a direct attempt), then arms the watchdog and the
	 * 20 s timeout.
	 */
	public void fastConnect() {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress.toUpperCase());
				if (device == null) {

					return;
				}

				gatt = null;
				String data = "{\"des\":\"Fast connect device\"}";
				LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.fastConnect", data);
				gatt = device.connectGatt(mContext, false, gattCallback);
				LogUtil.logDebug("TAG11", "newnew==: " + gatt);
				LogUtil.putExtra("connectWay", "Connect way is fast scan");
				LogUtil.appendLog(10028);

				startConnectWatchdog();

				LogUtil.logDebug("TAG11", "fastScanLeDevice");
				startFastScanTimeout();
			}
		});
	}

	/**
	 * Same deadlines as startScanTimeout. In the open branch it clears watchdog, retry and scan
	 * state before showing the dialog, and retries with the address in uppercase.
	 */
	private void startFastScanTimeout() {
		// A pending timeout keeps its timer (and its deadline).
		if (scanTimer == null) scanTimer = new Timer();
		if (isClosingLock) {
			if (scanTimerTask == null) {
				scanTimerTask = new TimerTask() {

					@Override
					public void run() {
						FlurryAgent.logEvent("flurryScanBikeTimeOut");
						lockCallback.onPair(65021, getBeaconStatus());
		
						resetState();

						String data = "{\"des\":\"Close lock time out\"}";
						LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.closeLockTimeOut", data);
					}
				};
				scanTimer.schedule(scanTimerTask, 20000);
			}
		} else {
			if (scanTimerTask == null) {
				scanTimerTask = new TimerTask() {

					@Override
					public void run() {

						connecting = false;
						isSendingOpenLock = false;
						count = 0;
						watchdogRunning = false;
						retryScheduled = false;
						cancelConnectWatchdog();
						cancelRetryTimers();
						disconnect();
						cancelScanTimers();

						if (AppSession.appInfo.appName.contains("Indigo")) {
							showBlueToothRetryDialog(mContext);

						} else {
							DialogHelper.showAlert(mContext, mContext.getString(R.string.can_not_find_bikes),
									mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isClosingLock) {
												LogUtil.appendLog(10029);
											} else {
												LogUtil.appendLog(10000);
											}

											connectTo(deviceAddress.toUpperCase());
										}
									}, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											lockCallback.onPair(65535, 0);
											disconnect();
										}
									});

						}
						LogUtil.appendLog(10026);
						FlurryAgent.logEvent("flurryScanBikeTimeOut");
						((WXEntryActivity) mContext).webDelegate.hideLoading();

						String data = "{\"des\":\"Open lock time out\"}";
						LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.openLockTimeOut", data);

					}

				};
				scanTimer.schedule(scanTimerTask, 20000);

			}
		}
	}

	/**
	 * Returns 1 only when iBeacon is enabled, a close result waits on the beacon and none has been
	 * seen: enabled, pending and not found gives 1, and every other mix gives 0.
	 */
	public int getBeaconStatus() {
		if (isIbeaconEnabled) {
			if (beaconPending) {
				if (!beaconFound) {
					return 1;
				}
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Returns the controller to idle without touching isClosingLock. disconnect() ends the device
	 * scan and stopLeScan ends the beacon scan, then every timer, the watchdog and the beacon
	 * state are cleared.
	 */
	public void resetState() {
		disconnect();
		connecting = false;
		count = 0;
		bluetoothAdapter.stopLeScan(beaconScanCallback);

		cancelRetryTimers();
		beaconFound = false;
		beaconPending = false;
		watchdogRunning = false;
		retryScheduled = false;
		isSendingOpenLock = false;
		cancelConnectWatchdog();
		cancelBeaconTimers();
		cancelScanTimers();

	}

	// The user gave up ending the trip (H5 cancelForceEndTrip): stop the close flow (scan, connect, beacon wait,
	// timers, the pending Android 8 connect) so that nothing reports a close afterwards.
	public void cancelForceEnd() {
		// Drops every pending post on handler, including beaconTipRunnable and the Android 8
		// fallback, so the flag is reset for the next scan to post again.
		handler.removeCallbacksAndMessages(null);
		androidOWorkaroundPosted = false;
		resetState();
		// Cleared after resetState, so later replies and dialogs take the open-flow branches.
		isClosingLock = false;
	}

	/**
	 * Nulls both fields, because a cancelled Timer rejects new schedules and the start methods
	 * create a timer only when the field is null.
	 */
	public void cancelScanTimers() {
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		if (scanTimerTask != null) {
			scanTimerTask.cancel();
			scanTimerTask = null;
		}
	}

	/**
	 * Every scan result, matching or not, arms the Android 8 fallback. A record matches when it
	 * has at least 13 bytes with 1 at index 5 and 2 at index 6; bytes 7 to 12 are then read as the
	 * advertised MAC. Each address is handled once, and connectDevice ignores it unless it equals
	 * deviceAddress.
	 */
	private void onDeviceScanned(BluetoothDevice device, byte[] bytes) {

		LogUtil.logDebug("TAG11", device.getName() + "===" + bytes);
		if (!scanStarted) {
			scanStarted = true;
			LogUtil.appendLog(10001);
			String data = "{\"des\":\"scaning\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.scaning", data);
		}

		postAndroidOWorkaround();

		if (bytes != null && bytes.length >= 13 && bytes[5] == 1 && bytes[6] == 2) {
			byte[] macAddress = new byte[6];
			System.arraycopy(bytes, 7, macAddress, 0, 6);
			String address = HexUtil.toColonHex(macAddress);

			if (scannedAddresses.contains(address)) {
				return;
			}
			scannedAddresses.add(address);
			LogUtil.logDebug("TAG11", "");

			String scanResult = "{\"advertisementData\":\"" + ActivityUtil.bytesToHex(bytes) + "\"}";
			LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.ScanSuccessful", scanResult);

			connectDevice(device, address);

		}
	}

	/**
	 * Keeps at most one fallback runnable queued on handler.
	 */
	private boolean androidOWorkaroundPosted;

	// On Android 8.0+ falls back to connecting by address if the scan has not connected within 5 s.
	private void postAndroidOWorkaround() {
		try {
			if (Build.VERSION.SDK_INT >= 26 && !androidOWorkaroundPosted) {
				androidOWorkaroundPosted = true;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skips when a connection is already under way or the address was already
						// handled. Otherwise it records deviceAddress, so neither this runnable
						// nor a later scan hit connects it again, and it connects by address.
						if (!connected && !connecting) {
							if (scannedAddresses.contains(deviceAddress.toUpperCase())) {
								handler.removeCallbacks(this);
								return;
							} else {
								scannedAddresses.add(deviceAddress.toUpperCase());

								String androidO = "{\"des\":\"Connect device by Android8.0\"}";
								LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.connectByAndroidO",
										androidO);

								BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress.toUpperCase());
								connectDevice(device, deviceAddress.toUpperCase());
							}
						}
						androidOWorkaroundPosted = false;
						handler.removeCallbacks(this);
					}
				}, 5000);
			}
		} catch (Exception e) {
			androidOWorkaroundPosted = false;
			e.printStackTrace();
		}
	}

	/**
	 * The check runs on a background thread. Setting connected and connecting before connectGatt
	 * turns every other call for this address into a no-op until connectTo resets the flags.
	 * connectGatt itself is posted to the UI thread, while the watchdog and the scan-time report
	 * start right away.
	 */
	private void connectDevice(BluetoothDevice device, String address) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				LogUtil.logDebug("TAG11",
						"" + connected + "==" + connecting + "==" + deviceAddress + "==" + address);

				if (deviceAddress.equals(address)) {
					if (!connected && !connecting) {

						LogUtil.appendLog(10002);
						connected = true;
						connecting = true;

						bluetoothAdapter.stopLeScan(deviceScanCallback);

						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(mContext, mContext.getString(R.string.scan_finished));
								gatt = device.connectGatt(mContext, false, gattCallback);
								LogUtil.appendLog(10003);
								String connecting = "{\"des\":\"Connecting device\"}";
								LogUtil.sendLogRequest(((WXEntryActivity) mContext), "NativeBLE.connecting",
										connecting);
								LogUtil.logDebug("TAG11", "newnew: " + gatt);
								LogUtil.logDebug("TAG11", "");
							}
						});

						startConnectWatchdog();

						reportScanTime();
					}
				}
			}
		});
	}

	/**
	 * Acts only during a close. With beaconPending set, the first matching beacon reports
	 * onPair(1, 1) and tears down; without it, the scan stops and beaconFound stays true for
	 * handleBeaconCallback.
	 */
	private void onBeaconScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (isClosingLock) {
			if (isTargetBeacon(device, rssi, scanRecord)) {

				if (!beaconFound) {
					beaconFound = true;

					((WXEntryActivity) mContext).webDelegate.hideBeaconTip();

					if (beaconPending) {

						bluetoothAdapter.stopLeScan(beaconScanCallback);
						beaconPending = false;
						beaconFound = false;
						lockCallback.onPair(1, 1);

						LogUtil.logDebug("TAG11", "先扫到锁在回调");
						cancelBeaconTimers();
						cancelScanTimers();
						disconnect();

					} else {
						bluetoothAdapter.stopLeScan(beaconScanCallback);
						beaconFound = true;

						LogUtil.logDebug("TAG11", "");

					}
				}
			} else {
				// The first non-matching result starts the tip polling after 5 s;
				// beaconTimeoutPosted limits this to one post until cancelBeaconTimers.
				if (!beaconTimeoutPosted) {
					beaconTimeoutPosted = true;
					handler.postDelayed(beaconTipRunnable, 5000);
				}
			}
		}

	}

	private boolean beaconTimeoutPosted;

	/**
	 * Matches when the parsed beacon's uuid equals one of the two configured resources and
	 * isBeaconReady is false; skipBeaconCheck accepts anything.
	 */
	private boolean isTargetBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (skipBeaconCheck)
			return true;
		BeaconParser.Beacon beacon = BeaconParser.parse(device, rssi, scanRecord);
		return beacon != null && !isBeaconReady && (mContext.getString(R.string.ibeacon_device_uuid_1).equals(beacon.uuid)
				|| mContext.getString(R.string.ibeacon_device_uuid_2).equals(beacon.uuid));
	}

	/**
	 * Lets the caller end a close that is waiting on the beacon, once isBeaconReady is set, by
	 * reporting onPair(1, 1) and tearing down. It returns true only when it did so.
	 */
	public boolean checkBeaconTimeout() {
		if (isClosingLock && beaconPending && isBeaconReady) {
			lockCallback.onPair(1, 1);
			LogUtil.appendLog(10040);
			bluetoothAdapter.stopLeScan(beaconScanCallback);
			beaconPending = false;
			beaconFound = false;

			cancelBeaconTimers();
			cancelScanTimers();
			disconnect();
			((WXEntryActivity) mContext).webDelegate.hideBeaconTip();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also clears isBeaconReady, so a later close must set it again before checkBeaconTimeout can
	 * fire.
	 */
	private void cancelBeaconTimers() {
		if (lockTimer != null) {
			lockTimer.cancel();
			lockTimer = null;
		}
		if (lockTimerTask != null) {
			lockTimerTask.cancel();
			lockTimerTask = null;
		}
		handler.removeCallbacks(beaconTipRunnable);
		((WXEntryActivity) mContext).webDelegate.hideBeaconTip();
		isBeaconReady = false;
		beaconTimeoutPosted = false;
		beaconScanCount = 0;
		beaconRetryCount = 0;
		retryTipShown = false;
	}

	/**
	 * Logs seconds since connectTo to two decimal places, for example 3456 ms as about 3.46. The
	 * property name depends on whether a close or an open is under way.
	 */
	private void reportScanTime() {
		if (isClosingLock) {
			float costSeconds = ActivityUtil.divideToFloat(System.currentTimeMillis() - time, 1000L, 2);
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("flurryEndOrderScanBikeTime", costSeconds + "");
			EventLogger.logEvent("openLock", properties);
		} else {
			float costSeconds = ActivityUtil.divideToFloat(System.currentTimeMillis() - time, 1000L, 2);
			HashMap<String, Object> properties = new HashMap<>();
			properties.put("flurryOpenLockScanBikeTime", costSeconds + "");
			EventLogger.logEvent("openLock", properties);
		}
	}

	/**
	 * Shows a non-cancelable custom dialog 80% of the screen wide, for example 864 px on a 1080 px
	 * screen. Cancel reports 65535 with flag 0 and disconnects; retry calls connectTo again.
	 * Exceptions are caught and printed.
	 */
	public void showBlueToothRetryDialog(final Context context) {
		try {
			if (context != null && context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int screenWidth = ActivityUtil.getScreenWidth(context);
						CustomDialog.Builder builder = new CustomDialog.Builder(context);

						builder.setCancelable(false).setViewLayout(R.layout.dialog_bluetooth_retry)
								.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
								.setWidth((int) (screenWidth * 0.8)).setTheme(R.style.Dialog)
								.setClickListener(R.id.dialog_bluetooth_retry_cancel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (lockCallback != null)
									lockCallback.onPair(65535, 0);
								disconnect();
								builder.dismissDialog();
							}
						})
								.setClickListener(R.id.dialog_bluetooth_retry, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismissDialog();
								if (isClosingLock) {
									LogUtil.appendLog(10029);
								} else {
									LogUtil.appendLog(10000);
								}

								connectTo(deviceAddress);
							}
						}).create().show();

					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
