/*
 * Holds one shared set of app-wide services, built by init from the application context and read
 * through getInstance. The constructor makes the preferences and a database adapter for each
 * table, all over one ContentResolver. It then wraps most of those adapters in sync api adapters,
 * so code using either kind works on the same database adapter object. The repository methods
 * instead build a new BulkApiAdapter around a shared database adapter on each call. Until init has
 * run, getInstance returns null, so every getInstance().get… call needs init first.
 */
package com.server.auditor.ssh.client.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.SyncTablesHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.util.AppUtils;

import java.io.File;

/**
 * Hands out the app-wide objects: the preferences, one adapter for each table, one sync adapter for
 * each synced kind and the sync helpers. Made once, when the application starts.
 */
public class AppComponent {

    /**
     * File name only; getKnownHostsFile places it in the app's private files directory.
     */
    private static final String KNOWN_HOSTS_FILE = "known_hosts";

    /**
     * Assigned only in init and read without a lock by getInstance; null until init runs.
     */
    private static AppComponent sInstance;

    /**
     * Always the application context, since the private constructor is reached only through init,
     * which passes getApplicationContext; holding it keeps no activity alive.
     */
    private final Context mContext;
    /**
     * The default shared preferences; GroupHostsAdapter reads its stored sort choice from this
     * store.
     */
    private final SharedPreferences mPreferences;
    /**
     * One database adapter per table, all sharing the resolver the constructor fetches; every
     * caller of a getter gets the same object.
     */
    private final HostsDBAdapter mHostDBAdapter;
    private final GroupDBAdapter mGroupDBAdapter;
    private final IdentityDBAdapter mIdentityDBAdapter;
    private final SshKeyDBAdapter mSshKeyDBAdapter;
    private final TagDBAdapter mTagDBAdapter;
    private final TagHostDBAdapter mTagHostDBAdapter;
    private final SshConfigDBAdapter mSshConfigDBAdapter;
    private final TelnetConfigDBAdapter mTelnetConfigDBAdapter;
    private final LocalConfigDBAdapter mLocalConfigDBAdapter;
    private final SnippetDBAdapter mSnippetDBAdapter;
    private final ProxyDBAdapter mProxyDBAdapter;
    private final PFRulesDBAdapter mPFRulesDBAdapter;
    /**
     * Chain hosts and port forwarding rules have no api adapter field here; they are reached for
     * sync only through the repository methods.
     */
    private final ChainHostsDBAdapter mChainHostsDBAdapter;
    private final KnownHostsDBAdapter mKnownHostsDBAdapter;
    private final ShortcutsTrainDBAdapter mShortcutsTrainDBAdapter;
    private final CompletionDBAdapter mCompletionDBAdapter;
    private final LastConnectionDBAdapter mLastConnectionDBAdapter;
    private final LastConnectionCacheDBAdapter mLastConnectionCacheDBAdapter;
    /**
     * Each api adapter wraps the matching database adapter above instead of opening its own.
     */
    private final HostsApiAdapter mHostsApiAdapter;
    private final GroupApiAdapter mGroupApiAdapter;
    private final IdentityApiAdapter mIdentityApiAdapter;
    private final SshKeyApiAdapter mSshKeyApiAdapter;
    private final TagApiAdapter mTagApiAdapter;
    private final TagHostApiAdapter mTagHostApiAdapter;
    private final SshConfigApiAdapter mSshConfigApiAdapter;
    private final TelnetConfigApiAdapter mTelnetConfigApiAdapter;
    private final SnippetApiAdapter mSnippetApiAdapter;
    private final ProxyApiAdapter mProxyApiAdapter;
    private final KnownHostsApiAdapter mKnownHostsApiAdapter;
    /**
     * The one api adapter built over two database adapters: the last connection cache and the last
     * connection tables.
     */
    private final HistoryApiAdapter mHistoryApiAdapter;
    /**
     * Created once here. createHostPersister takes its helper as an argument and does not use this
     * one.
     */
    private final SyncServiceHelper mSyncServiceHelper;
    private final SyncTablesHelper mSyncTablesHelper;

    /**
     * The order of assignments matters: an api adapter reads a final database adapter field, and
     * Java rejects reading a final field before it is assigned, so every database adapter is built
     * first.
     */
    private AppComponent(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One resolver, shared by every database adapter below.
        ContentResolver resolver = context.getContentResolver();
        mHostDBAdapter = new HostsDBAdapter(resolver);
        mGroupDBAdapter = new GroupDBAdapter(resolver);
        mIdentityDBAdapter = new IdentityDBAdapter(resolver);
        mSshKeyDBAdapter = new SshKeyDBAdapter(resolver);
        mTagDBAdapter = new TagDBAdapter(resolver);
        mTagHostDBAdapter = new TagHostDBAdapter(resolver);
        mSshConfigDBAdapter = new SshConfigDBAdapter(resolver);
        mTelnetConfigDBAdapter = new TelnetConfigDBAdapter(resolver);
        mLocalConfigDBAdapter = new LocalConfigDBAdapter(resolver);
        mSnippetDBAdapter = new SnippetDBAdapter(resolver);
        mProxyDBAdapter = new ProxyDBAdapter(resolver);
        mPFRulesDBAdapter = new PFRulesDBAdapter(resolver);
        mChainHostsDBAdapter = new ChainHostsDBAdapter(resolver);
        mKnownHostsDBAdapter = new KnownHostsDBAdapter(resolver);
        mShortcutsTrainDBAdapter = new ShortcutsTrainDBAdapter(resolver);
        mCompletionDBAdapter = new CompletionDBAdapter(resolver);
        mLastConnectionDBAdapter = new LastConnectionDBAdapter(resolver);
        mLastConnectionCacheDBAdapter = new LastConnectionCacheDBAdapter(resolver);
        // From here on, each api adapter receives a database adapter field assigned above.
        mHostsApiAdapter = new HostsApiAdapter(mHostDBAdapter);
        mGroupApiAdapter = new GroupApiAdapter(mGroupDBAdapter);
        mIdentityApiAdapter = new IdentityApiAdapter(mIdentityDBAdapter);
        mSshKeyApiAdapter = new SshKeyApiAdapter(mSshKeyDBAdapter);
        mTagApiAdapter = new TagApiAdapter(mTagDBAdapter);
        mTagHostApiAdapter = new TagHostApiAdapter(mTagHostDBAdapter);
        mSshConfigApiAdapter = new SshConfigApiAdapter(mSshConfigDBAdapter);
        mTelnetConfigApiAdapter = new TelnetConfigApiAdapter(mTelnetConfigDBAdapter);
        mSnippetApiAdapter = new SnippetApiAdapter(mSnippetDBAdapter);
        mProxyApiAdapter = new ProxyApiAdapter(mProxyDBAdapter);
        mKnownHostsApiAdapter = new KnownHostsApiAdapter(mKnownHostsDBAdapter);
        mHistoryApiAdapter = new HistoryApiAdapter(mLastConnectionCacheDBAdapter, mLastConnectionDBAdapter);
        // Only this helper receives the context; SyncTablesHelper is built without arguments.
        mSyncServiceHelper = new SyncServiceHelper(context);
        mSyncTablesHelper = new SyncTablesHelper();
    }

    /**
     * Builds the component for the application's context; called once at start.
     */
    public static synchronized void init(Context context) {
        // Each call replaces the instance with a new one, adapters included, so objects fetched
        // from an earlier instance are no longer the ones getInstance hands out. The lock covers
        // only concurrent init calls; getInstance takes no lock.
        sInstance = new AppComponent(context.getApplicationContext());
    }

    /**
     * Returns null before init, and the same object after it until init runs again.
     */
    public static AppComponent getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    /**
     * Like every plain getter below, returns the object made in the constructor, so all callers
     * share one adapter and any state it keeps.
     */
    public HostsDBAdapter getHostDBAdapter() {
        return mHostDBAdapter;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return mGroupDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return mIdentityDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return mSshKeyDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return mTagDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return mTagHostDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return mSshConfigDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return mTelnetConfigDBAdapter;
    }

    public LocalConfigDBAdapter getLocalConfigDBAdapter() {
        return mLocalConfigDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return mSnippetDBAdapter;
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return mProxyDBAdapter;
    }

    public PFRulesDBAdapter getPFRulesDBAdapter() {
        return mPFRulesDBAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return mChainHostsDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return mKnownHostsDBAdapter;
    }

    public ShortcutsTrainDBAdapter getShortcutsTrainDBAdapter() {
        return mShortcutsTrainDBAdapter;
    }

    public CompletionDBAdapter getCompletionDBAdapter() {
        return mCompletionDBAdapter;
    }

    public LastConnectionDBAdapter getLastConnectionDBAdapter() {
        return mLastConnectionDBAdapter;
    }

    public LastConnectionCacheDBAdapter getLastConnectionCacheDBAdapter() {
        return mLastConnectionCacheDBAdapter;
    }

    /**
     * The shared sync adapter that wraps the object returned by getHostDBAdapter.
     */
    public HostsApiAdapter getHostsApiAdapter() {
        return mHostsApiAdapter;
    }

    public GroupApiAdapter getGroupApiAdapter() {
        return mGroupApiAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        return mIdentityApiAdapter;
    }

    public SshKeyApiAdapter getSshKeyApiAdapter() {
        return mSshKeyApiAdapter;
    }

    public TagApiAdapter getTagApiAdapter() {
        return mTagApiAdapter;
    }

    public TagHostApiAdapter getTagHostApiAdapter() {
        return mTagHostApiAdapter;
    }

    public SshConfigApiAdapter getSshConfigApiAdapter() {
        return mSshConfigApiAdapter;
    }

    public TelnetConfigApiAdapter getTelnetConfigApiAdapter() {
        return mTelnetConfigApiAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        return mSnippetApiAdapter;
    }

    public ProxyApiAdapter getProxyApiAdapter() {
        return mProxyApiAdapter;
    }

    public KnownHostsApiAdapter getKnownHostsApiAdapter() {
        return mKnownHostsApiAdapter;
    }

    /**
     * Wraps both last-connection adapters, so history sync touches the cache and the main table
     * through the same objects that the database getters return.
     */
    public HistoryApiAdapter getHistoryApiAdapter() {
        return mHistoryApiAdapter;
    }

    /**
     * Returns a new persister on each call, tied to the helper the caller passes, which need not
     * be the one getSyncServiceHelper returns.
     */
    public HostPersister createHostPersister(SyncServiceHelper syncServiceHelper) {
        return new HostPersister(syncServiceHelper);
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return mSyncServiceHelper;
    }

    public SyncTablesHelper getSyncTablesHelper() {
        return mSyncTablesHelper;
    }

    /**
     * Unlike the getters, each repository call builds a new BulkApiAdapter; only the database
     * adapter inside it is shared. The same creator object fills both creator parameters here, as
     * in most repositories below.
     */
    public BulkApiAdapter<SshKeyBulk, SshKeyDBModel> sshKeyRepository() {
        return new BulkApiAdapter<>(mSshKeyDBAdapter, SshKeyBulk.BULK_CREATOR, SshKeyBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<IdentityBulk, IdentityDBModel> identityRepository() {
        return new BulkApiAdapter<>(mIdentityDBAdapter, IdentityBulk.BULK_CREATOR, IdentityBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<HostBulk, HostDBModel> hostRepository() {
        return new BulkApiAdapter<>(mHostDBAdapter, HostBulk.BULK_CREATOR, HostBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> sshConfigRepository() {
        return new BulkApiAdapter<>(mSshConfigDBAdapter, SshConfigBulk.BULK_CREATOR, SshConfigBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> telnetConfigRepository() {
        return new BulkApiAdapter<>(mTelnetConfigDBAdapter, TelnetConfigBulk.BULK_CREATOR, TelnetConfigBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<ProxyBulk, ProxyDBModel> proxyRepository() {
        return new BulkApiAdapter<>(mProxyDBAdapter, ProxyBulk.BULK_CREATOR, ProxyBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<SnippetBulk, SnippetDBModel> snippetRepository() {
        return new BulkApiAdapter<>(mSnippetDBAdapter, SnippetBulk.BULK_CREATOR, SnippetBulk.BULK_CREATOR);
    }

    /**
     * Tags pass the Tag model itself as both creators, where the other kinds pass a separate Bulk
     * class.
     */
    public BulkApiAdapter<Tag, TagDBModel> tagRepository() {
        return new BulkApiAdapter<>(mTagDBAdapter, Tag.BULK_CREATOR, Tag.BULK_CREATOR);
    }

    public BulkApiAdapter<TagHostBulk, TagHostDBModel> tagHostRepository() {
        return new BulkApiAdapter<>(mTagHostDBAdapter, TagHostBulk.BULK_CREATOR, TagHostBulk.BULK_CREATOR);
    }

    /**
     * The only repository whose two creators differ: the local variant goes second and the remote
     * variant third, both typed by the common ChainHostBulk.
     */
    public BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> chainHostRepository() {
        return new BulkApiAdapter<>(mChainHostsDBAdapter, ChainHostBulkLocal.BULK_CREATOR, ChainHostBulkRemote.BULK_CREATOR);
    }

    public BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> knownHostRepository() {
        return new BulkApiAdapter<>(mKnownHostsDBAdapter, KnownHostBulk.BULK_CREATOR, KnownHostBulk.BULK_CREATOR);
    }

    /**
     * Wraps the port forwarding rules adapter, which has no api adapter in this class.
     */
    public BulkApiAdapter<RuleBulk, RuleDBModel> ruleRepository() {
        return new BulkApiAdapter<>(mPFRulesDBAdapter, RuleBulk.BULK_CREATOR, RuleBulk.BULK_CREATOR);
    }

    public BulkApiAdapter<GroupBulk, GroupDBModel> groupRepository() {
        return new BulkApiAdapter<>(mGroupDBAdapter, GroupBulk.BULK_CREATOR, GroupBulk.BULK_CREATOR);
    }

    /**
     * The known_hosts file that ssh connections check host keys against.
     */
    public File getKnownHostsFile() {
        // A new File on each call, pointing into the app's private files directory; making the
        // File object does not create the file on disk.
        return new File(mContext.getFilesDir(), KNOWN_HOSTS_FILE);
    }

    public String getAppVersion() {
        // Delegates to AppUtils with the stored application context.
        return AppUtils.getAppVersion(mContext);
    }
}
