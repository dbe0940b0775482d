/*
 * Processes the server's reply to a bulk sync request. handleBulkResponse acts only for a
 * logged-in session. A 200 or 201 body goes to handleBulkBody, which stores the server's sync time
 * and then merges every entity list into local data through mergeFromBulk. A 400 body is converted
 * into a BulkBadRequest for the caller's Bundle; if that conversion fails, handleErrorBody stores
 * the server's current time from the same body instead. Every path returns the HTTP code.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequestWithNow;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.ReorderGroupUtil;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeChainHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeGroups;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeKnownHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeProxies;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeRule;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippets;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigs;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTagHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTags;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigs;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

class BulkResponseHandler {

    /**
     * Receives the last sync time under "Last Synced Time for bulk", written from both the success
     * path and the error fallback.
     */
    private SharedPreferences mSharedPreferences;

    BulkResponseHandler(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * A null body means nothing is stored or merged. The server time has a 'T' between date and
     * time, which is swapped for a space to fit the yyyy-MM-dd HH:mm:ss pattern. DateFormat.parse
     * ignores any text after the seconds, such as a fraction or zone, so the stored string keeps
     * whole seconds only. Only the storing step is inside the try, so the merge still runs when
     * the time fails to parse.
     */
    private void handleBulkBody(String action, Response<BulkModelFullData> response, SimpleDateFormat sdf) {
        BulkModelFullData bodyData = response.body();
        if (bodyData != null) {
            try {
                String time = bodyData.lastSync;
                Date date = sdf.parse(time.replace('T', ' '));
                date.setTime(date.getTime());
                DebugLog.logInfo("Sync", String.format("Now: %s", time));
                // Stored in this sdf's format, which is later sent back as last_synced.
                mSharedPreferences.edit().putString("Last Synced Time for bulk", sdf.format(date)).apply();
            } catch (ParseException e) {
                Crashlytics.logException(e);
            }
            mergeFromBulk(action, bodyData);
        }
    }

    /**
     * Converts the error body to BulkBadRequestWithNow and stores its mNow value exactly as
     * handleBulkBody stores lastSync, so a rejected request still moves the stored sync time to
     * the server's clock. This only works because handleBulkResponse converted a cloned copy of
     * the buffered bytes, which left the body readable. IO and parse failures go back to the
     * caller.
     */
    private void handleErrorBody(Response<BulkModelFullData> response, SimpleDateFormat sdf) throws IOException, ParseException {
        Converter<ResponseBody, BulkBadRequestWithNow> converter =
                RetrofitHelper.getRetrofit().responseBodyConverter(BulkBadRequestWithNow.class, new Annotation[0]);
        BulkBadRequestWithNow bulkResponse = converter.convert(response.errorBody());
        if (bulkResponse != null) {
            String time = bulkResponse.mNow;
            Date date = sdf.parse(time.replace('T', ' '));
            date.setTime(date.getTime());
            DebugLog.logInfo("Sync", String.format("Now: %s", time));
            mSharedPreferences.edit().putString("Last Synced Time for bulk", sdf.format(date)).apply();
        }
    }

    /**
     * Only "action_get_first_bulk" selects FirstMerge; every other action, listed or not, keeps
     * the DefaultMerge the variable starts with. All lists are merged against the same
     * response-wide delete set. Ssh keys and identities are merged only while identity sync is on,
     * matching BulkModelCreator, which stops sending them when it is off.
     */
    private void mergeFromBulk(String action, BulkModelFullData bodyData) {
        List<SshKeyFullData> listSshKeys = bodyData.sshKeys;
        List<IdentityFullData> listIdentities = bodyData.sshIdentities;
        List<SshConfigFullData> listSshConfigs = bodyData.sshConfigs;
        List<TelnetConfigFullData> listTelnetConfigs = bodyData.telnetConfigs;
        List<ProxyFullData> listProxies = bodyData.proxies;
        List<GroupFullData> listGroups = bodyData.groups;
        List<HostFullData> listHosts = bodyData.hosts;
        List<RuleFullData> listRules = bodyData.pfRules;
        List<TagFullData> listTags = bodyData.tags;
        List<KnownHostFullData> listKnownHosts = bodyData.knownHosts;
        List<TagHostFullData> listTagHosts = bodyData.tagHosts;
        List<ChainHostFullData> listChainHosts = bodyData.chainHosts;
        List<SnippetFullData> listSnippets = bodyData.snippets;
        DeleteSet deleteSet = bodyData.deleteSet;
        SyncIntentService.MergeType mergeType = SyncIntentService.MergeType.DefaultMerge;

        if (action.equals("action_get_first_bulk")){
            mergeType = SyncIntentService.MergeType.FirstMerge;
        } else if (action.equals("action_get_bulk") || action.equals("action_put_bulk")) {
            mergeType = SyncIntentService.MergeType.DefaultMerge;
        }

        if (SyncServiceHelper.isIdentitySynced()){
            new BulkMergeSshKeys().merge(listSshKeys, deleteSet, mergeType);
            new BulkMergeIdentities().merge(listIdentities, deleteSet, mergeType);
        }

        new BulkMergeSnippets().merge(listSnippets, deleteSet, mergeType);
        new BulkMergeProxies().merge(listProxies, deleteSet, mergeType);
        new BulkMergeSshConfigs().merge(listSshConfigs, deleteSet, mergeType);
        new BulkMergeTelnetConfigs().merge(listTelnetConfigs, deleteSet, mergeType);

        // The groups list goes through ReorderGroupUtil just before its merge, and that same list
        // object is then merged.
        BulkMergeGroups bulkMergeGroups = new BulkMergeGroups();
        ReorderGroupUtil<GroupFullData> reorderGroupUtil = new ReorderGroupUtil<>();
        reorderGroupUtil.reorderGroupList(listGroups);
        bulkMergeGroups.merge(listGroups, deleteSet, mergeType);

        new BulkMergeHosts().merge(listHosts, deleteSet, mergeType);
        new BulkMergeRule().merge(listRules, deleteSet, mergeType);

        new BulkMergeTags().merge(listTags, deleteSet, mergeType);
        new BulkMergeTagHosts().merge(listTagHosts, deleteSet, mergeType);
        new BulkMergeChainHosts().merge(listChainHosts, deleteSet, mergeType);

        new BulkMergeKnownHosts().merge(listKnownHosts, deleteSet, mergeType);
    }

    /**
     * Returns the response code whatever happens, so the caller gets it even when nothing was
     * handled, for example with no user logged in or a 500 reply. Only 200, 201 and 400 lead to
     * any processing. The Bundle is written only for a 400 whose body converts to a non-null
     * model.
     */
    int handleBulkResponse(String action, Response<BulkModelFullData> response, Bundle dataBundle) {
        int responseCode = response.code();

        AppSession prefs = AppSession.getInstance();
        if (prefs.isLoggedIn()) {

            // One formatter both parses the server time and formats the stored copy, both in the
            // device's default time zone. The stored text therefore keeps the server's wall-clock
            // value in yyyy-MM-dd HH:mm:ss form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            if ((responseCode == 200) || (responseCode == 201)) {
                // success bulk merge
                handleBulkBody(action, response, sdf);
            }

            if (responseCode == 400) {
                if (response.errorBody() != null) {
                    try {
                        Converter<ResponseBody, BulkBadRequest> converter =
                                RetrofitHelper.getRetrofit().responseBodyConverter(BulkBadRequest.class, new Annotation[0]);
                        ResponseBody errorBody = response.errorBody();
                        // The whole error body is pulled into its buffer, and a clone of those
                        // bytes is converted. That leaves the original body unread, so the
                        // fallback in the catch can still parse it. The length passed to
                        // ResponseBody.create is the buffered size.
                        errorBody.source().request(Long.MAX_VALUE);
                        BulkBadRequest errorModel = converter.convert(ResponseBody.create(errorBody.contentType(),
                                errorBody.source().buffer().size(), errorBody.source().buffer().clone()));
                        if (errorModel != null) {
                            dataBundle.putParcelable("bad_request_error_model", errorModel);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // otherwise read the server time from the error body
                        try {
                            handleErrorBody(response, sdf);
                        } catch (IOException | ParseException e1) {
                            Crashlytics.logException(e1);
                        }
                    }
                }
            }
        }

        return responseCode;
    }
}
