package cn.udesk.saas.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.udesk.saas.sdk.model.ChatMessage;

/**
 * The conversation's messages and the records of messages still being sent, in SQLite. Writes
 * asked for on the UI thread go to the manager's own worker; the rest run on the caller's thread.
 */
public class MessageDbManager {
	private static final String DB_NAME = "udesk_im.db";
	/**
	 * Made eagerly, but nothing opens until init gives it a context.
	 */
	private static MessageDbManager instance = new MessageDbManager();

	private Context mContext;
	private DbHelper mHelper;
	private ExecutorService mExecutor;

	public static MessageDbManager getInstance() {
		return instance;
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Called before first use; the database opens on demand, also after close.
	 */
	public synchronized void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns null until init has run. After close the helper is rebuilt here, so the next call
	 * reopens the database.
	 */
	private synchronized SQLiteDatabase getDb() {
		if (mContext == null)
			return null;
		if (mHelper == null)
			mHelper = new DbHelper(mContext);
		return mHelper.getWritableDatabase();
	}

	/**
	 * One worker thread, so queued writes run one at a time in the order asked. After stopTasks
	 * the next write gets a fresh executor.
	 */
	private synchronized void runTask(Runnable task) {
		if (mExecutor == null || mExecutor.isShutdown())
			mExecutor = Executors.newSingleThreadExecutor();
		mExecutor.execute(task);
	}

	/**
	 * Runs on the caller's thread. Before init it does nothing.
	 */
	public synchronized void insertMessage(ChatMessage message) {
		SQLiteDatabase db = getDb();
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		values.put("send_id", message.sendId);
		values.put("msg_state", message.msgState);
		values.put("content", message.content);
		values.put("send_state", message.sendState);
		values.put("file_path", message.filePath);
		values.put("duration", message.duration);
		values.put("created_at", message.createdAt);
		values.put("timestamp", message.timestamp);
		db.insert("messages", null, values);
	}

	public synchronized int getMessageCount() {
		SQLiteDatabase db = getDb();
		if (db == null)
			return 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM messages", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * count messages from offset on, oldest first.
	 */
	public synchronized ArrayList<ChatMessage> getMessages(int offset, int count) {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		SQLiteDatabase db = getDb();
		if (db == null)
			return messages;
		// SQL takes LIMIT before OFFSET, so the arguments are count, then offset. Ordering by _id
		// gives insertion order: offset 20, count 20 reads rows 21 to 40.
		Cursor cursor = db.rawQuery("SELECT send_id, msg_state, content, send_state, file_path, duration, created_at, timestamp"
				+ " FROM messages ORDER BY _id LIMIT ? OFFSET ?",
				new String[] { String.valueOf(count), String.valueOf(offset) });
		try {
			while (cursor.moveToNext()) {
				ChatMessage message = new ChatMessage();
				message.sendId = cursor.getString(0);
				message.msgState = cursor.getInt(1);
				message.content = cursor.getString(2);
				message.sendState = cursor.getInt(3);
				message.filePath = cursor.getString(4);
				message.duration = cursor.getInt(5);
				message.createdAt = cursor.getLong(6);
				message.timestamp = cursor.getLong(7);
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	/**
	 * The local copy of a downloaded file, for every message with that URL.
	 */
	public synchronized void updateFilePath(String content, String filePath) {
		SQLiteDatabase db = getDb();
		if (db == null)
			return;
		// Matches every row with that content, so repeats of one URL all get the same local file.
		db.execSQL("UPDATE messages SET file_path = ? WHERE content = ?", new Object[] { filePath, content });
	}

	/**
	 * send_id is the primary key of sending, so a second record for the same id replaces the first
	 * one and its time.
	 */
	public void addSendingRecord(final String id, final int state, final long time) {
		runTask(new Runnable() {
			public void run() {
				// Locks the manager, so this write never interleaves with the synchronized reads
				// and writes.
				synchronized (MessageDbManager.this) {
					SQLiteDatabase db = getDb();
					if (db != null)
						db.execSQL("INSERT OR REPLACE INTO sending (send_id, state, time) VALUES (?, ?, ?)",
								new Object[] { id, state, time });
				}
			}
		});
	}

	/**
	 * Ids of the messages whose sending record is older than time.
	 */
	public synchronized ArrayList<String> getSendingRecords(long time) {
		ArrayList<String> ids = new ArrayList<String>();
		SQLiteDatabase db = getDb();
		if (db == null)
			return ids;
		// The column is INTEGER, so SQLite compares the string argument as a number. The
		// comparison is strict, so a record made exactly at time is not returned.
		Cursor cursor = db.rawQuery("SELECT send_id FROM sending WHERE time < ?", new String[] { String.valueOf(time) });
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Sets the message's send state; once sent (1) or failed (3) its sending record goes.
	 */
	public void updateSendState(final String id, final int state) {
		runTask(new Runnable() {
			public void run() {
				synchronized (MessageDbManager.this) {
					SQLiteDatabase db = getDb();
					if (db == null)
						return;
					db.execSQL("UPDATE messages SET send_state = ? WHERE send_id = ?", new Object[] { state, id });
					// States 0 and 2 keep the record, so getSendingRecords still finds the
					// message.
					if (state == 1 || state == 3)
						db.execSQL("DELETE FROM sending WHERE send_id = ?", new Object[] { id });
				}
			}
		});
	}

	/**
	 * Gives every message still being sent the state (3 when the conversation is left) and drops
	 * the sending records.
	 */
	public void clean(final int state) {
		runTask(new Runnable() {
			public void run() {
				synchronized (MessageDbManager.this) {
					SQLiteDatabase db = getDb();
					if (db == null)
						return;
					// Must run before the delete, because the subquery reads the sending rows.
					db.execSQL("UPDATE messages SET send_state = ? WHERE send_id IN (SELECT send_id FROM sending)",
							new Object[] { state });
					db.execSQL("DELETE FROM sending");
				}
			}
		});
	}

	/**
	 * The worker takes no more writes; those already asked for still run.
	 */
	public synchronized void stopTasks() {
		// Before the first queued write there is no executor, and this does nothing.
		if (mExecutor != null)
			mExecutor.shutdown();
	}

	/**
	 * Closes the database once the worker's writes are done.
	 */
	public void close() {
		ExecutorService executor;
		synchronized (this) {
			executor = mExecutor;
		}
		// Waits only after stopTasks has run. Otherwise it closes at once. The wait is at most 2
		// seconds; an interrupt ends it and the close still goes ahead.
		if (executor != null && executor.isShutdown()) {
			try {
				executor.awaitTermination(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			if (mHelper != null) {
				mHelper.close();
				mHelper = null;
			}
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Version 1. onUpgrade does nothing, so raising the version alone keeps the old
			// tables.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id AUTOINCREMENT gives the insertion order that getMessages reads by.
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, send_id TEXT, msg_state INTEGER,"
					+ " content TEXT, send_state INTEGER, file_path TEXT, duration INTEGER, created_at INTEGER, timestamp INTEGER)");
			db.execSQL("CREATE TABLE sending (send_id TEXT PRIMARY KEY, state INTEGER, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
