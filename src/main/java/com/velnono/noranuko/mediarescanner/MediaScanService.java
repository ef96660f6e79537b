/*
 * Runs a media rescan as a started service and shows its progress in a notification.
 * onStartCommand either starts a new scan thread obtained from the application object or asks the
 * current one to stop. Broadcasts with three scan actions reach the receiver registered in
 * onCreate and become empty messages for MessageHandler. The handler reads the application's
 * shared PROGRESS fields to update notification 9999. On the finish broadcast it shows a toast,
 * removes the notification and stops the service, whose onDestroy then unregisters the receiver.
 */
package com.velnono.noranuko.mediarescanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.velnono.noranuko.mediarescanner.application.MediaReScanApplication;
import com.velnono.noranuko.mediarescanner.util.Config;

//スキャン用スレッドマネージャ
public class MediaScanService extends Service {
	/**
	 * What codes MessageHandler switches on; the receiver maps each of its three broadcast actions
	 * to one of these.
	 */
	public static final int MESSAGE_START_RESCAN = 0;		//スキャン開始時メッセージ
	public static final int MESSAGE_RESCAN_PROCESS = 2;		//スキャン進捗メッセージ
	public static final int MESSAGE_END_RESCAN = 3; 		//スキャン終了時メッセージ

	/**
	 * Fetched lazily by MessageHandler on its first message and used to cancel the notification
	 * when the scan ends.
	 */
	private NotificationManager notificationManager = null;
	/**
	 * Thread most recently started by this service; read at scan end to choose between the stopped
	 * and done toasts.
	 */
	private MediaScanThread mediaScanThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		// The service only works through startService intents; binding is rejected.
		throw new UnsupportedOperationException();
	}

	/**
	 * サービスの生成とブロードキャストレシーバの登録
	 */
	@Override
	public void onCreate() {
		// Registered for the whole service lifetime so scan broadcasts arrive while the scan runs.
		registerBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	/**
	 * Builds a fresh notification on every call; the fixed id 9999 makes each call replace the
	 * previous one. When the system returns no NotificationManager, nothing is shown.
	 */
	private void updateNotification(String title, String msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DEFAULT").setAutoCancel(true);
		NotificationManager manager =
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null) {
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle(title);
			builder.setContentText(msg);
			Intent notificationIntent = new Intent(this, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
			// MainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			Notification notification = builder.build();
			// FLAG_NO_CLEAR keeps the progress notification from being cleared by the user while
			// the scan runs.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			manager.notify(9999,notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Initialized on every start command so Config.instance(), used later by MessageHandler,
		// is ready.
		Config.initialize(getApplicationContext());
		if(intent != null && intent.getAction() != null) {
			// An unknown action matches no case and is ignored.
			switch (intent.getAction()) {
				case "ACTION_START_MEDIASCAN":
					synchronized(this) {
						MediaReScanApplication app = ((MediaReScanApplication) getApplication());
						MediaScanThread thread = app.mediaScanNewThread();
						// When the application returns no thread, nothing is started and isRunning
						// keeps its previous value.
						if(thread != null){
							mediaScanThread = thread;
							// Marked as running before start() so the flag is already set once the
							// thread begins.
							app.PROGRESS.isRunning = true;
							thread.start();
						}
					}
					break;
				case "ACTION_STOP_MEDIASCAN":
					synchronized(this) {
						MediaReScanApplication app = ((MediaReScanApplication) getApplication());
						MediaScanThread thread = app.getCurrentMediaScanThread();
						if (thread != null) {
							// Only requests a stop; the thread ends on its own, and its stop flag
							// later selects the stopped toast.
							thread.stopRequest();
						}
					}
					break;
			}
		}
		return START_STICKY;		//サービスがkillされてもリスタートする（その際Intentはnullになる）
	}


	/**
	 * UIを更新させるようにするMessageHandler
	 */
	private static class MessageHandler extends Handler {

		private MediaScanService mediaScanService = null;

		public MessageHandler( MediaScanService mediaScanService) {
			this.mediaScanService = mediaScanService;
		}

		@Override
		public void handleMessage(Message msg) {

			// Initialized here rather than in onCreate; the end-of-scan branch relies on this
			// assignment.
			if( this.mediaScanService.notificationManager == null){
				this.mediaScanService.notificationManager =
					(NotificationManager) mediaScanService.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			MediaReScanApplication app = ((MediaReScanApplication) mediaScanService.getApplication());
			String title = "";
			String lastPath = "";

			switch (msg.what) {
				//スキャン開始時
			case MESSAGE_START_RESCAN:
				mediaScanService.updateNotification(mediaScanService.getResources().getString(R.string.media_scan_running),
						mediaScanService.getResources().getString(R.string.media_scan_running_phase1));
				break;

				//スキャン進捗
			case MESSAGE_RESCAN_PROCESS:

				// Picks the title and detail text by scan phase. For example, in
				// UPDATE_MEDIASTORAGE with position 5 and sizeTotal 20, both numbers are formatted
				// into the phase2 string. Any other phase leaves both texts empty.
				switch (app.PROGRESS.currentProcess) {

				case SCAN_MEDIASTORAGE:
					if( Config.instance().isReduceMemoryUsage()) {
						title = mediaScanService.getResources().getString(R.string.media_scan_running_phase1_reduce_del_update);
					} else {
						title = mediaScanService.getResources().getString(R.string.media_scan_running_phase1);
					}
					lastPath = app.PROGRESS.message == null ? "" : app.PROGRESS.message;
					break;

				case SCAN_NEWFILES:
					if( Config.instance().isReduceMemoryUsage()) {
						title = mediaScanService.getResources().getString(R.string.media_scan_running_phase1_new);
					} else {
						title = mediaScanService.getResources().getString(R.string.media_scan_running_phase1);
					}
					lastPath = app.PROGRESS.lastProcessedPath;
					break;

				case UPDATE_MEDIASTORAGE:
					title = String.format(mediaScanService.getResources().getString(R.string.media_scan_running_phase2), app.PROGRESS.position, app.PROGRESS.sizeTotal);
					lastPath = app.PROGRESS.lastProcessedPath == null ? "" : app.PROGRESS.lastProcessedPath;
					break;
				}
				mediaScanService.updateNotification(title, lastPath);

				break;

				//スキャン終了時
			case MESSAGE_END_RESCAN:

				MediaScanThread thread = mediaScanService.mediaScanThread;
				// A null thread or no stop request means the scan counts as finished normally.
				if(thread != null && thread.isStopRequest() ) {
					Toast.makeText(mediaScanService.getApplicationContext(), mediaScanService.getResources().getString(R.string.media_scan_stoped), Toast.LENGTH_SHORT)
							.show();	//キャンセルされた場合
				} else {
					Toast.makeText(mediaScanService.getApplicationContext(), mediaScanService.getResources().getString(R.string.media_scan_done), Toast.LENGTH_SHORT)
							.show();	//終了した場合
				}

				// Removes the progress notification posted by updateNotification under the same
				// id.
				mediaScanService.notificationManager.cancel(9999);
				// Stopping triggers onDestroy, which unregisters the broadcast receiver.
				mediaScanService.stopSelf();
				break;
			}
		}
	}

	/**
	 * Created while the service object is constructed, so this Handler binds to the looper of the
	 * thread constructing the service.
	 */
	private MessageHandler messageHandler = new MessageHandler(this);
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_MEDIASCAN_START");
		filter.addAction("ACTION_MEDIASCAN_UPDATE_PROGRESS");
		filter.addAction("ACTION_MEDIASCAN_FINISHED");
		registerReceiver(this.broadcastReceiver, filter);
	}
	private void unregisterBroadcastReceiver(){
		unregisterReceiver(this.broadcastReceiver);
	}

	/**
	 * Forwards each scan broadcast to messageHandler as an empty message; other actions and null
	 * intents are ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if(intent.getAction() != null){
					// Logs under MainActivity's simple name as the tag.
					Log.d(MainActivity.class.getSimpleName(),"Broadcast Receiver:" + intent.getAction());
					switch (intent.getAction()) {
						case "ACTION_MEDIASCAN_START":
							messageHandler.sendEmptyMessage(MESSAGE_START_RESCAN);
							break;
						case "ACTION_MEDIASCAN_UPDATE_PROGRESS":
							messageHandler.sendEmptyMessage(MESSAGE_RESCAN_PROCESS);
							break;
						case "ACTION_MEDIASCAN_FINISHED":
							messageHandler.sendEmptyMessage(MESSAGE_END_RESCAN);
							break;
					}
				}
			}
		}
	};


}
