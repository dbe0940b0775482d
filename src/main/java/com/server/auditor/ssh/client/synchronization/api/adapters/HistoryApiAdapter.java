/*
 * Manages connection-history rows kept in two tables: a local one, which also serves as the base
 * class's database adapter, and a cache one. Each per-item and list method reads AppSession's
 * login state on every call. It uses the cache table when the user is signed in and the local
 * table otherwise, while deleteAllItems clears both.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryApiAdapter extends ApiAdapterAbstract<LastConnectionDbModel, HistoryBaseModel>{

	public HistoryApiAdapter(LastConnectionCacheDBAdapter lastConnectionCacheDBAdapter,
	                         LastConnectionDBAdapter dataSetDBAdapter) {
		ConverterToApi<LastConnectionDbModel, HistoryBaseModel> apiConverter
				= new LastConnectionToApiConverter();
		setDBAdapter(dataSetDBAdapter);
		setToApiConverter(apiConverter);
		mLastConnectionCacheDBAdapter = lastConnectionCacheDBAdapter;
		mLastConnectionDBAdapter = dataSetDBAdapter;
	}

	public void deleteAllItems() {
		mLastConnectionDBAdapter.remove(null);
		mLastConnectionCacheDBAdapter.remove(null);
	}

	@Override
	public void deleteItem(LastConnectionDbModel dbModel) {
		// When signed in, the item is re-added with status 2 so the deletion can be synced, and
		// its cache row is dropped by server id. Otherwise the base delete runs.
		if (AppSession.getInstance().isLoggedIn()) {
			dbModel.setStatus(2);
			mLastConnectionDBAdapter.add(dbModel);
			mLastConnectionCacheDBAdapter.removeItemByRemoteId(dbModel.getIdOnServer());
		} else {
			super.deleteItem(dbModel);
		}
	}

	/**
	 * The row is looked up in the table that matches the login state, and deleteItem then
	 * re-checks the same state. So a cache row found while signed in goes down the status-2 path,
	 * and an id with no row does nothing.
	 */
	public void deleteItemByLocalId(long localId) {
		LastConnectionDbModel dbModel;
		if (AppSession.getInstance().isLoggedIn()) {
			dbModel = mLastConnectionCacheDBAdapter.getItemByLocalId(localId);
		} else {
			dbModel = mLastConnectionDBAdapter.getItemByLocalId(localId);
		}
		if (dbModel != null) {
			deleteItem(dbModel);
		}
	}

	public List<LastConnectionDbModel> getItemListWhichNotDeleted() {
		boolean isAuthenticated = AppSession.getInstance().isLoggedIn();
		// A logged-in user sees the synced history, kept in the cache table.
		boolean needToUseCache = isAuthenticated;
		if (needToUseCache) {
			return mLastConnectionCacheDBAdapter.getItemList(null);
		} else {
			// When signed out, the local adapter applies its own filter for rows that are not
			// deleted.
			return mLastConnectionDBAdapter.getItemListWhichNotDeleted();
		}
	}

	private LastConnectionCacheDBAdapter mLastConnectionCacheDBAdapter;
	private LastConnectionDBAdapter mLastConnectionDBAdapter;

	/**
	 * Pattern for the start time sent to the server: date and time to the second, separated by a
	 * literal T, with no zone. The fixed English locale keeps the output independent of the device
	 * locale.
	 */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT
			= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);


	public static class LastConnectionToApiConverter implements ConverterToApi<LastConnectionDbModel, HistoryBaseModel> {

		@Override
		public HistoryBaseModel toApiModel(LastConnectionDbModel from) {
			// Builds the history model from the row's id cast to int, its created-at timestamp
			// parsed and reformatted with SIMPLE_DATE_FORMAT, and its startup command.
			Date date = DateTimeUtils.parseTimestamp(from.getCreatedAt());
			String startTime = SIMPLE_DATE_FORMAT.format(date);
            return new HistoryBaseModel((int) from.getId(),
                    startTime, from.getStartupCommand());
		}
	}
}
