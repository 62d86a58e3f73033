package com.fenvozo.stovesdkcore.data;

import android.os.Environment;

import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The accounts recently logged in with (for easy login) and the guest account's refresh token,
 * kept in a file on shared external storage, in a folder named after the game
 * (STOVE/<game id>/account.json), so that they outlive a reinstall of the game. This is why the
 * SDK asks for WRITE_EXTERNAL_STORAGE. Needs the online setting (game id) to be loaded.
 */
public class StoveFile {

	private final static String TAG = "StoveFile";

	private final static String DIR_NAME = "STOVE";
	private final static String FILE_NAME = "account.json";

	/** The easy login screen lays out at most this many accounts. */
	private final static int MAX_RECENT_LOGIN = 3;

	/** The file's content. */
	private static class AccountFile {
		private ArrayList<AccountInfo> recent_login_info;
		private String guest_refresh_token;
	}

	private static File getFile() {
		String gameId = OnlineSetting.getInstance().getGameId();
		if (StoveUtils.isNull(gameId)) {
			StoveLogger.e(TAG, "game id is not loaded");
			return null;
		}
		File dir = new File(new File(Environment.getExternalStorageDirectory(), DIR_NAME), gameId);
		return new File(dir, FILE_NAME);
	}

	private static AccountFile read() {
		AccountFile content = null;
		File file = getFile();
		if (file != null && file.exists()) {
			Reader reader = null;
			try {
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				content = StoveGson.gson.fromJson(reader, AccountFile.class);
			} catch (Exception e) {
				StoveLogger.e(TAG, "read " + file, e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if (content == null) {
			content = new AccountFile();
		}
		if (content.recent_login_info == null) {
			content.recent_login_info = new ArrayList<AccountInfo>();
		}
		return content;
	}

	private static void write(AccountFile content) {
		File file = getFile();
		if (file == null) {
			return;
		}
		Writer writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			StoveGson.gson.toJson(content, writer);
		} catch (Exception e) {
			StoveLogger.e(TAG, "write " + file, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static boolean isSameAccount(AccountInfo a, AccountInfo b) {
		if (a.getMember_no() > 0 && a.getMember_no() == b.getMember_no()) {
			return true;
		}
		return !StoveUtils.isNull(a.getMemberId()) && a.getMemberId().equals(b.getMemberId());
	}

	// ---------------------------------------------------------------------------------------------
	// Recent login accounts

	/** Recent accounts, oldest first (the screens list them newest first); empty when none. */
	public static synchronized ArrayList<AccountInfo> getRecentLoginInfo() {
		return read().recent_login_info;
	}

	public static synchronized int getRecentLoginInfoCount() {
		return read().recent_login_info.size();
	}

	/** Puts the account last (newest), replacing its older entry; keeps the newest three. */
	public static synchronized void addRecentLoginInfo(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return;
		}
		AccountFile content = read();
		removeAccount(content.recent_login_info, accountInfo);
		content.recent_login_info.add(accountInfo);
		while (content.recent_login_info.size() > MAX_RECENT_LOGIN) {
			content.recent_login_info.remove(0);
		}
		write(content);
	}

	public static synchronized void removeRecentLoginInfo(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return;
		}
		AccountFile content = read();
		if (removeAccount(content.recent_login_info, accountInfo)) {
			write(content);
		}
	}

	private static boolean removeAccount(ArrayList<AccountInfo> list, AccountInfo accountInfo) {
		boolean removed = false;
		Iterator<AccountInfo> it = list.iterator();
		while (it.hasNext()) {
			if (isSameAccount(it.next(), accountInfo)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	// ---------------------------------------------------------------------------------------------
	// Guest account

	public static synchronized boolean existGuestInfo() {
		return !StoveUtils.isNull(read().guest_refresh_token);
	}

	/** The guest account's refresh token; null when there is no guest account. */
	public static synchronized String getGuestRefreshToken() {
		return read().guest_refresh_token;
	}

	public static synchronized void setGuestRefreshToken(String refreshToken) {
		AccountFile content = read();
		content.guest_refresh_token = refreshToken;
		write(content);
	}

	public static synchronized void removeGuestRefreshToken() {
		AccountFile content = read();
		content.guest_refresh_token = null;
		write(content);
	}
}
