/*
 * Binds a 27-view history detail layout to a view model, a connection, remote properties, notes, a
 * label and a show-auth flag. Each setter stores its value, ORs its bit into mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and refreshes only the rows
 * whose bits are set. The view model is also observed, so its own property changes arrive through
 * onFieldChange and set finer bits. Bit 4096, set by invalidateAll, is in every mask, so a full
 * invalidation rewrites every view. Rows switch between visibility 0 (VISIBLE) and 8 (GONE)
 * depending on whether their value is present.
 */
package com.server.auditor.ssh.client.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.fragments.history.HistoryDetailsFragment;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class HistoryDetailsFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout authSection;
    private final TextView hostValue;
    /**
     * Boxed, so a null can reach executeBindings, where safeUnbox reads it as false and hides
     * authSection.
     */
    private Boolean showAuth;
    private final LinearLayout localPathRow;
    private final TextView localPathValue;
    private ConnectionProperties mConnectionProperties;
    private Connection mConnectionData;
    /**
     * One bit per input: 1 view model, 2 showAuth, 4 remote properties, 8 notes, 16 label, 64
     * connection, and 128, 256, 512, 1024 and 2048 for single view-model properties. Bit 4096
     * stands for a full invalidation. Every read and write happens under synchronized(this).
     */
    private long mDirtyFlags;
    private String mLabelText;
    private ConnectionRemoteProperties mRemoteProperties;
    private String mNotesText;
    /**
     * Observed under local field id 0 through updateRegistration, which is why onFieldChange
     * routes id 0 to onViewModelChanged.
     */
    private HistoryDetailsFragment.HistoryItemViewModel viewModel;
    private final LinearLayout overviewSection;
    private final TextView titleValue;
    private final LinearLayout portRow;
    private final TextView portValue;
    private final LinearLayout userRow;
    private final TextView userValue;
    private final LinearLayout passwordRow;
    private final TextView passwordValue;
    private final LinearLayout proxyRow;
    private final TextView proxyValue;
    private final LinearLayout labelRow;
    private final TextView labelValue;
    private final LinearLayout notesRow;
    private final LinearLayout descriptionRow;
    private final TextView descriptionValue;
    private final LinearLayout keyRow;
    private final TextView keyValue;
    private final TextView titleValueSecondary;
    private final LinearLayout nameRow;
    private final TextView nameValue;
    public final LinearLayout moshRow;
    private final TextView notesValue;
    private final TextView moshCommandValue;

    static {
        // With both tables null, mapBindings gets no included layouts and no id-to-slot map, so it
        // finds all 27 views from their binding tags alone.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public HistoryDetailsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single observable slot, which the view model takes as local field 0.
        super(bindingComponent, root, 1);
        // This -1 is short-lived: invalidateAll at the end of the constructor replaces it with
        // 4096.
        mDirtyFlags = -1L;
        // Fills a 27-slot array indexed by each view's binding tag number. Slot 0 is the root,
        // overviewSection.
        Object aobj[] = mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds);
        authSection = (LinearLayout) aobj[6];
        // Each tag is cleared after lookup so the binding tags read by mapBindings do not stay on
        // the views.
        authSection.setTag(null);
        hostValue = (TextView) aobj[7];
        hostValue.setTag(null);
        localPathRow = (LinearLayout) aobj[8];
        localPathRow.setTag(null);
        localPathValue = (TextView) aobj[9];
        localPathValue.setTag(null);
        overviewSection = (LinearLayout) aobj[0];
        overviewSection.setTag(null);
        titleValue = (TextView) aobj[1];
        titleValue.setTag(null);
        portRow = (LinearLayout) aobj[10];
        portRow.setTag(null);
        portValue = (TextView) aobj[11];
        portValue.setTag(null);
        userRow = (LinearLayout) aobj[12];
        userRow.setTag(null);
        userValue = (TextView) aobj[13];
        userValue.setTag(null);
        passwordRow = (LinearLayout) aobj[14];
        passwordRow.setTag(null);
        passwordValue = (TextView) aobj[15];
        passwordValue.setTag(null);
        proxyRow = (LinearLayout) aobj[16];
        proxyRow.setTag(null);
        proxyValue = (TextView) aobj[17];
        proxyValue.setTag(null);
        labelRow = (LinearLayout) aobj[18];
        labelRow.setTag(null);
        labelValue = (TextView) aobj[19];
        labelValue.setTag(null);
        notesRow = (LinearLayout) aobj[2];
        notesRow.setTag(null);
        descriptionRow = (LinearLayout) aobj[20];
        descriptionRow.setTag(null);
        descriptionValue = (TextView) aobj[21];
        descriptionValue.setTag(null);
        keyRow = (LinearLayout) aobj[22];
        keyRow.setTag(null);
        keyValue = (TextView) aobj[23];
        keyValue.setTag(null);
        titleValueSecondary = (TextView) aobj[24];
        titleValueSecondary.setTag(null);
        nameRow = (LinearLayout) aobj[25];
        nameRow.setTag(null);
        nameValue = (TextView) aobj[26];
        nameValue.setTag(null);
        notesValue = (TextView) aobj[3];
        notesValue.setTag(null);
        moshCommandValue = (TextView) aobj[5];
        moshCommandValue.setTag(null);
        moshRow = (LinearLayout) aobj[4];
        moshRow.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which writes every view because 4096 matches all masks.
        invalidateAll();
    }

    public static HistoryDetailsFragmentBinding bind(View view, DataBindingComponent dataBindingComponent) {
        // Only a root tagged with this layout's tag is accepted. Any other tag, including null,
        // throws with the tag in the message.
        if (!"layout/history_details_fragment_0".equals(view.getTag())) {
            throw new RuntimeException((new StringBuilder()).append("view tag isn't correct on view:").append(view.getTag()).toString());
        } else {
            return new HistoryDetailsFragmentBinding(dataBindingComponent, view);
        }
    }

    /**
     * Turns a change report from the observed view model into dirty bits. Id 0 means the whole
     * object changed and sets bit 1, which every view-model mask includes. Ids 2, 5, 7, 16 and 21
     * set 128, 512, 2048, 256 and 1024. For example, id 21 sets 1024, which matches 5121
     * (4096+1024+1), so only titleValueSecondary is refreshed, from getStatus. Unknown ids return
     * false to report that nothing changed.
     */
    private boolean onViewModelChanged(HistoryDetailsFragment.HistoryItemViewModel historyItemViewModel, int i) {
        switch (i) {
            default:
                return false;

            case 0: // '\0'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 1L;
                }
                return true;

            case 16: // '\020'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 256L;
                }
                return true;

            case 7: // '\007'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 2048L;
                }
                return true;

            case 21: // '\025'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 1024L;
                }
                return true;

            case 2: // '\002'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 128L;
                }
                return true;

            case 5: // '\005'
                synchronized (this) {
                    mDirtyFlags = mDirtyFlags | 512L;
                }
                // The break reaches the final return true, giving the same result as the other
                // handled cases.
                break;
        }
        return true;
    }

    public void setViewModel(HistoryDetailsFragment.HistoryItemViewModel historyItemViewModel) {
        // Registers the new model as local field 0 before storing it, so later property changes on
        // it reach onViewModelChanged.
        updateRegistration(0, historyItemViewModel);
        viewModel = historyItemViewModel;
        synchronized (this) {
            // Bit 1 dirties the title, status, error message, relative date and time together. Id
            // 22 is the id setVariable routes to this setter.
            mDirtyFlags = mDirtyFlags | 1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public void setConnection(Connection connection) {
        mConnectionData = connection;
        synchronized (this) {
            // Bit 64 is read only through mask 4160, which refreshes hostValue, moshCommandValue
            // and moshRow.
            mDirtyFlags = mDirtyFlags | 64L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setConnectionProperties(ConnectionProperties connectionProperties) {
        mConnectionProperties = connectionProperties;
    }

    public void setRemoteProperties(ConnectionRemoteProperties connectionRemoteProperties) {
        mRemoteProperties = connectionRemoteProperties;
        synchronized (this) {
            // Bit 4 feeds mask 4100: the port, user, password, proxy and local-path rows.
            mDirtyFlags = mDirtyFlags | 4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setShowAuth(Boolean show) {
        showAuth = show;
        synchronized (this) {
            // Bit 2 feeds mask 4098, which only sets authSection's visibility.
            mDirtyFlags = mDirtyFlags | 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setNotes(String s) {
        mNotesText = s;
        synchronized (this) {
            // Bit 8 feeds mask 4104, the notes row.
            mDirtyFlags = mDirtyFlags | 8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public void setLabel(String s) {
        mLabelText = s;
        synchronized (this) {
            // Bit 16 feeds mask 4112, the label row.
            mDirtyFlags = mDirtyFlags | 16L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Reads and clears the flags in one locked step, so a setter that runs during this pass leaves
     * its bit set for the next pass. Inputs are copied to locals first. Each block computes its
     * values only when its mask matches and otherwise falls back to null or 0. The write section
     * uses the same masks, so those fallbacks are never written to the views.
     */
    protected void executeBindings() {
        long l;
        synchronized (this) {
            l = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Boolean booleanShow = showAuth;
        HistoryDetailsFragment.HistoryItemViewModel viewModelValue = viewModel;
        ConnectionRemoteProperties remotePropertiesValue = mRemoteProperties;
        String notes = mNotesText;
        int visName = 0;
        int visDescription = 0;
        String labelText = mLabelText;
        Connection connection = mConnectionData;

        int visAuth;
        // 4098 = 4096|2, so this runs on a full invalidation or after setShowAuth. A false or null
        // showAuth gives visibility 8, hiding the auth section.
        if ((l & 4098L) != 0L) {
            boolean show = DynamicUtil.safeUnbox(booleanShow);
            if ((l & 4098L) != 0L) {
                if (show) {
                    l |= 0x4000000L;
                } else {
                    l |= 0x2000000L;
                }
            }
            visAuth = show ? 0 : 8;
        } else {
            visAuth = 0;
        }

        String nameText;
        String titleSecondaryText;
        String descriptionText;
        int visKey;
        CharSequence titlePrimaryText;
        String keyText;
        // 8065 is 4096 plus bit 1 plus the five property bits from 128 to 2048. The whole
        // view-model block is skipped when none of them is set. A null view model yields null
        // texts.
        if ((l & 8065L) != 0L) {
            if ((l & 5121L) != 0L && viewModelValue != null) {
                titleSecondaryText = viewModelValue.getStatus();
            } else {
                titleSecondaryText = null;
            }
            if ((l & 4225L) != 0L && viewModelValue != null) {
                titlePrimaryText = viewModelValue.getTitle();
            } else {
                titlePrimaryText = null;
            }
            // 6145 = 4096+2048+1. nameRow shows getErrorMessage and is GONE when that text is null
            // or empty; for example, "" makes isEmpty true, so visName is 8.
            if ((l & 6145L) != 0L) {
                if (viewModelValue != null) {
                    nameText = viewModelValue.getErrorMessage();
                } else {
                    nameText = null;
                }
                boolean isEmptyName = TextUtils.isEmpty(nameText);
                if ((l & 6145L) != 0L) {
                    if (!isEmptyName) {
                        l |= 0x10000000L;
                    } else {
                        l |= 0x8000000L;
                    }
                }
                visName = isEmptyName ? 8 : 0;
            } else {
                nameText = null;
            }

            // 4353 = 4096+256+1. descriptionRow holds getRelativeDate and is hidden when it is
            // null or empty.
            if ((l & 4353L) != 0L) {
                if (viewModelValue != null) {
                    descriptionText = viewModelValue.getRelativeDate();
                } else {
                    descriptionText = null;
                }
                boolean isEmptyDescription = TextUtils.isEmpty(descriptionText);
                if ((l & 4353L) != 0L) {
                    if (!isEmptyDescription) {
                        l |= 0x40000000L;
                    } else {
                        l |= 0x20000000L;
                    }
                }
                visDescription = isEmptyDescription ? 8 : 0;
            } else {
                descriptionText = null;
                visDescription = 0;
            }

            // 4609 = 4096+512+1. keyRow holds getTime and is hidden when it is null or empty.
            if ((l & 4609L) != 0L) {
                if (viewModelValue != null) {
                    keyText = viewModelValue.getTime();
                } else {
                    keyText = null;
                }
                boolean isEmptyKey = TextUtils.isEmpty(keyText);
                visKey = isEmptyKey ? 8 : 0;
                if ((l & 4609L) != 0L) {
                    if (!isEmptyKey) {
                        l |= 0x4000L;
                    } else {
                        l |= 0x2000L;
                    }
                }
            } else {
                visKey = 0;
                keyText = null;
            }
        } else {
            nameText = null;
            titleSecondaryText = null;
            descriptionText = null;
            visKey = 0;
            titlePrimaryText = null;
            keyText = null;
        }

        String remoteUsername;
        int visRemote;
        String proxyText;
        int visUser;
        String remoteLocalPath;
        int visLocalPath;
        int visPassword;
        String portText;
        String maskedPassword;
        int visProxy;
        // 4100 = 4096+4. With null remote properties every value here is null, so portRow,
        // userRow, passwordRow, proxyRow and localPathRow all get 8 and are hidden.
        if ((l & 4100L) != 0L) {
            boolean hasRemote = remotePropertiesValue != null;
            if ((l & 4100L) != 0L) {
                if (hasRemote) {
                    l |= 0x40000L;
                } else {
                    l |= 0x20000L;
                }
            }
            Integer remotePort;
            String remotePassword;
            String remotePasswordToMask;
            Proxy remoteProxy;
            if (remotePropertiesValue != null) {
                remoteProxy = remotePropertiesValue.getProxy();
                remotePassword = remotePropertiesValue.getPassword();
                remoteUsername = remotePropertiesValue.getUser();
                remotePasswordToMask = remotePropertiesValue.getPassword();
                remoteLocalPath = remotePropertiesValue.getLocalPath();
                remotePort = remotePropertiesValue.getPortOrDefaultValue();
            } else {
                remotePort = null;
                remoteLocalPath = null;
                remotePasswordToMask = null;
                remotePassword = null;
                remoteProxy = null;
                remoteUsername = null;
            }

            // portRow's visibility depends only on whether remote properties exist. The user and
            // password rows depend on whether their own text is empty.
            visRemote = hasRemote ? 0 : 8;
            // String.valueOf turns a null proxy into "null". That text is written only while
            // proxyRow is GONE, because hasProxy is then false.
            proxyText = String.valueOf(remoteProxy);

            boolean hasProxy = remoteProxy != null;
            boolean isEmptyPassword = TextUtils.isEmpty(remotePassword);
            boolean isEmptyUserName = TextUtils.isEmpty(remoteUsername);
            // The password row shows AppUtils.maskString's result instead of the raw password, and
            // it is GONE when the password is empty.
            maskedPassword = AppUtils.maskString(remotePasswordToMask);
            // The local-path row is hidden only for null. An empty path keeps the row visible with
            // blank text.
            boolean hasLocalPath = remoteLocalPath != null;
            // safeUnbox maps a null port to 0. So portText is "0" when no remote properties are
            // set, which is the case where portRow is GONE.
            int port = DynamicUtil.safeUnbox(remotePort);

            if ((l & 4100L) != 0L) {
                if (hasProxy) {
                    l |= 0x1000000000L;
                } else {
                    l |= 0x800000000L;
                }
            }
            if ((l & 4100L) != 0L) {
                if (hasLocalPath) {
                    l |= 0x100000000L;
                } else {
                    l |= 0x80000000L;
                }
            }
            visProxy = hasProxy ? 0 : 8;
            visLocalPath = hasLocalPath ? 0 : 8;
            portText = String.valueOf(port);
            if ((l & 4100L) != 0L) {
                if (!isEmptyPassword) {
                    l |= 0x400000000L;
                } else {
                    l |= 0x200000000L;
                }
            }
            if ((l & 4100L) != 0L) {
                if (!isEmptyUserName) {
                    l |= 0x1000000L;
                } else {
                    l |= 0x800000L;
                }
            }
            visUser = isEmptyUserName ? 8 : 0;
            visPassword = isEmptyPassword ? 8 : 0;
        } else {
            remoteUsername = null;
            visRemote = 0;
            proxyText = null;
            visUser = 0;
            remoteLocalPath = null;
            visLocalPath = 0;
            visPassword = 0;
            portText = null;
            maskedPassword = null;
            visProxy = 0;
        }

        int visNotes;
        if ((l & 4104L) != 0L) {
            // Only null hides the notes row. An empty string shows the row with no text.
            boolean hasNotes = notes != null;
            visNotes = hasNotes ? 0 : 8;
            if ((l & 4104L) != 0L) {
                if (hasNotes) {
                    l |= 0x100000L;
                } else {
                    l |= 0x80000L;
                }
            }
        } else {
            visNotes = 0;
        }

        int visLabel;
        if ((l & 4112L) != 0L) {
            // Same rule as notes: a null label hides labelRow, but "" keeps it visible.
            boolean hasLabel = labelText != null;
            if ((l & 4112L) != 0L) {
                if (hasLabel) {
                    l |= 0x400000L;
                } else {
                    l |= 0x200000L;
                }
            }
            visLabel = hasLabel ? 0 : 8;
        } else {
            visLabel = 0;
        }

        String host;
        String moshServerCommand;
        int visMosh;
        // 4160 = 4096+64. A null connection or null SSH properties leaves host and the mosh
        // command null and treats mosh as off, so moshRow gets 8.
        if ((l & 4160L) != 0L) {
            SshProperties sshProperties;
            if (connection != null) {
                sshProperties = connection.getSshProperties();
                host = connection.getHost();
            } else {
                host = null;
                sshProperties = null;
            }
            boolean ssh;
            if (sshProperties != null) {
                moshServerCommand = sshProperties.getMoshServerCommand();
                ssh = sshProperties.isUseMosh();
            } else {
                ssh = false;
                moshServerCommand = null;
            }
            if ((l & 4160L) != 0L) {
                if (ssh) {
                    l |= 0x10000L;
                } else {
                    l |= 0x8000L;
                }
            }
            visMosh = ssh ? 0 : 8;
        } else {
            host = null;
            moshServerCommand = null;
            visMosh = 0;
        }

        // Each write block repeats its compute mask, so a setNotes call alone touches only
        // notesRow and notesValue.
        if ((l & 4225L) != 0L) {
            TextViewBindingAdapter.setText(titleValue, titlePrimaryText);
        }
        if ((l & 4100L) != 0L) {
            portRow.setVisibility(visRemote);
            // The port text is written even while portRow is hidden, so the row already holds a
            // value when remote properties arrive.
            TextViewBindingAdapter.setText(portValue, portText);
            userRow.setVisibility(visUser);
            TextViewBindingAdapter.setText(userValue, remoteUsername);
            passwordRow.setVisibility(visPassword);
            TextViewBindingAdapter.setText(passwordValue, maskedPassword);
            proxyRow.setVisibility(visProxy);
            TextViewBindingAdapter.setText(proxyValue, proxyText);
            localPathRow.setVisibility(visLocalPath);
            TextViewBindingAdapter.setText(localPathValue, remoteLocalPath);
        }
        if ((l & 4112L) != 0L) {
            labelRow.setVisibility(visLabel);
            TextViewBindingAdapter.setText(labelValue, labelText);
        }
        if ((l & 4104L) != 0L) {
            notesRow.setVisibility(visNotes);
            TextViewBindingAdapter.setText(notesValue, notes);
        }
        if ((l & 4353L) != 0L) {
            descriptionRow.setVisibility(visDescription);
            TextViewBindingAdapter.setText(descriptionValue, descriptionText);
        }
        if ((l & 4609L) != 0L) {
            keyRow.setVisibility(visKey);
            TextViewBindingAdapter.setText(keyValue, keyText);
        }
        if ((l & 5121L) != 0L) {
            TextViewBindingAdapter.setText(titleValueSecondary, titleSecondaryText);
        }
        if ((l & 6145L) != 0L) {
            nameRow.setVisibility(visName);
            TextViewBindingAdapter.setText(nameValue, nameText);
        }
        if ((l & 4160L) != 0L) {
            TextViewBindingAdapter.setText(moshCommandValue, moshServerCommand);
            TextViewBindingAdapter.setText(hostValue, host);
            moshRow.setVisibility(visMosh);
        }
        if ((l & 4098L) != 0L) {
            authSection.setVisibility(visAuth);
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true while any bit, including the 4096 set in the constructor, has not been
            // consumed by executeBindings.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 4096 rather than ORing it in. Any bits this drops are covered, since 4096 is
            // part of every mask.
            mDirtyFlags = 4096L;
        }
        super.requestRebind();
    }

    protected boolean onFieldChange(int i, Object obj, int j) {
        // Only local field 0, the registered view model, is handled. Any other id returns false.
        switch (i) {
            default:
                return false;

            case 0: // '\0'
                return onViewModelChanged((HistoryDetailsFragment.HistoryItemViewModel) obj, j);
        }
    }

    /**
     * Routes a variable id to its setter and returns true. Unknown ids return false and store
     * nothing. Id 13 only stores the connection properties.
     */
    public boolean setVariable(int i, Object obj) {
        switch (i) {
            default:
                return false;

            case 14: // '\016'
                setRemoteProperties((ConnectionRemoteProperties) obj);
                break;

            case 1: // '\001'
                setShowAuth((Boolean) obj);
                break;

            case 15: // '\017'
                setNotes((String) obj);
                break;

            case 4: // '\004'
                setConnection((Connection) obj);
                break;

            case 22: // '\026'
                setViewModel((HistoryDetailsFragment.HistoryItemViewModel) obj);
                break;

            case 6: // '\006'
                setLabel((String) obj);
                break;

            case 13: // '\r'
                setConnectionProperties((ConnectionProperties) obj);
                break;
        }
        return true;
    }
}
