/*
 * Binds a port-forwarding rule form to a PortForwardingFormModel in both directions. The
 * constructor pulls 19 views out of the inflated layout, and setters and observed model changes
 * set bits in mDirtyFlags and request a rebind. executeBindings snapshots and clears those bits,
 * reads only the model properties whose bits are set, and writes labels, hints, visibility, the
 * help image and field text into the views. User edits flow back through the five
 * InverseBindingListener fields into whichever model is current. The rule type string ("Dynamic
 * Rule", "Local Rule" or "Remote Rule") decides which labels, hints and layouts appear, and
 * save-button clicks reach the callbacks handler through a reused CallbackClickListener.
 */
package com.server.auditor.ssh.client.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.portforwarding.PortForwardingRuleFragment;
import com.server.auditor.ssh.client.models.portforwarding.PortForwardingFormModel;

public class PortForwardingCreateFragmentBinding extends ViewDataBinding {

    /**
     * Each view field is taken from the mapBindings array by a fixed index in the constructor; the
     * four fields that skip setTag(null) (indices 15 to 18) are the ones found by resource id
     * through sViewsWithIds rather than by binding tag.
     */
    public final TextView saveButton;
    public final LinearLayout boundAddressLayout;
    public final AppCompatSpinner ruleTypeSpinner;
    public final MaterialEditText hostEdit;
    public final MaterialEditText portEdit;
    public final MaterialEditText localPortEdit;
    public final MaterialEditText destPortEdit;
    public final FrameLayout hostPickerRoot;
    public final LinearLayout dynamicHostLayout;
    public final LinearLayout dynamicPortLayout;
    public final ImageView boundAddressHelpImage;
    public final ImageView helpImage;
    public final LinearLayout ruleLayout;
    public final TextView destinationHostLabel;
    public final TextView portLabel;
    public final TextView hostLabel;
    public final TextView remotePortLabel;

    /**
     * Index 0 of the bindings array, the layout root; kept private because nothing outside this
     * class reads it.
     */
    private final LinearLayout contentLayout;

    private final LinearLayout ruleTypeLayout;

    /**
     * Null because mapBindings is given no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps layout resource ids to their slots in the 19-entry bindings array, so views without a
     * binding tag can still be located.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.host_picker_root, 15);
        sViewsWithIds.put(R.id.tvDestinationHost, 16);
        sViewsWithIds.put(R.id.bound_address_layout, 17);
        sViewsWithIds.put(R.id.pf_help_bound_address_imgage_view, 18);
    }

    private ArrayAdapter adapter;
    private RuleDBModel rule;
    /**
     * Changing this sets dirty bit 0x2, which makes the next pass rebuild the save button's click
     * listener.
     */
    private PortForwardingRuleFragment.BoundAddressHelpHandler callbacks;
    /**
     * Registered in observer slot 0 by setViewModel, so its property changes arrive in
     * onFieldChange with localFieldId 0.
     */
    private PortForwardingFormModel viewModel;
    // click listener created on first bind and reused afterwards
    private CallbackClickListener clickListener;
    /**
     * Reverse path for the rule type spinner: setSpinnerValue is handed this listener in
     * executeBindings, and each change writes the spinner's value into the model's type. A null
     * model drops the change.
     */
    private InverseBindingListener spinnerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newSpinnerValue = PortForwardingRuleFragment.getSpinnerValue(ruleTypeSpinner);
            // The field is copied once so the null check and the setter call use the same model
            // even if setViewModel runs in between.
            PortForwardingFormModel viewModel = PortForwardingCreateFragmentBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setType(newSpinnerValue);
            }
        }
    };
    /**
     * Reverse path for the host field; it is attached to hostEdit only in a pass where bit 0x200
     * is set, and always targets the model current at the moment of the edit.
     */
    private InverseBindingListener hostTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String hostTextViewModel = TextViewBindingAdapter.getTextString(hostEdit);
            PortForwardingFormModel viewModel = PortForwardingCreateFragmentBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setHost(hostTextViewModel);
            }
        }
    };
    private InverseBindingListener portTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String portTextViewModel = TextViewBindingAdapter.getTextString(portEdit);
            PortForwardingFormModel viewModel = PortForwardingCreateFragmentBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setPort(portTextViewModel);
            }
        }
    };
    /**
     * getIntText turns the field's text into an Integer before it reaches setLocalPort.
     */
    private InverseBindingListener localPortListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Integer localPortTextViewModel = PortForwardingFormModel.getIntText(localPortEdit);
            PortForwardingFormModel viewModel = PortForwardingCreateFragmentBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setLocalPort(localPortTextViewModel);
            }
        }
    };
    /**
     * Text typed in destPortEdit is stored as the model's remotePort, and executeBindings writes
     * remotePort back into the same field.
     */
    private InverseBindingListener destPortListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Integer remotePortTextViewModel = PortForwardingFormModel.getIntText(destPortEdit);
            PortForwardingFormModel viewModel = PortForwardingCreateFragmentBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setRemotePort(remotePortTextViewModel);
            }
        }
    };
    /**
     * Bit meanings: 0x1 model replaced, 0x2 callbacks, 0x10 type, 0x20 localPort, 0x40 port, 0x80
     * remotePort, 0x100 host, 0x200 full rebind. Higher bits are only set on the local copy in
     * executeBindings. The initial -1 sets every bit, and the constructor's invalidateAll replaces
     * it with 0x200.
     */
    private long mDirtyFlags = -1;

    public PortForwardingCreateFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observer slots; only slot 0, the view model, is used.
        super(bindingComponent, root, 1);
        // Collects 19 views into an array indexed by their binding position; tagged views fill
        // indices 0 to 14 and sViewsWithIds supplies 15 to 18.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.saveButton = (android.widget.TextView) bindings[14];
        this.saveButton.setTag(null);
        this.boundAddressLayout = (android.widget.LinearLayout) bindings[17];
        this.ruleTypeSpinner = (android.support.v7.widget.AppCompatSpinner) bindings[1];
        this.ruleTypeSpinner.setTag(null);
        this.hostEdit = (com.rengwuxian.materialedittext.MaterialEditText) bindings[13];
        this.hostEdit.setTag(null);
        this.portEdit = (com.rengwuxian.materialedittext.MaterialEditText) bindings[9];
        this.portEdit.setTag(null);
        this.localPortEdit = (com.rengwuxian.materialedittext.MaterialEditText) bindings[7];
        this.localPortEdit.setTag(null);
        this.destPortEdit = (com.rengwuxian.materialedittext.MaterialEditText) bindings[12];
        this.destPortEdit.setTag(null);
        this.hostPickerRoot = (android.widget.FrameLayout) bindings[15];
        this.dynamicHostLayout = (android.widget.LinearLayout) bindings[8];
        this.dynamicHostLayout.setTag(null);
        this.dynamicPortLayout = (android.widget.LinearLayout) bindings[10];
        this.dynamicPortLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.ruleTypeLayout = (android.widget.LinearLayout) bindings[5];
        this.ruleTypeLayout.setTag(null);
        this.helpImage = (android.widget.ImageView) bindings[2];
        this.helpImage.setTag(null);
        this.ruleLayout = (android.widget.LinearLayout) bindings[3];
        this.ruleLayout.setTag(null);
        this.destinationHostLabel = (android.widget.TextView) bindings[16];
        this.portLabel = (android.widget.TextView) bindings[11];
        this.portLabel.setTag(null);
        this.hostLabel = (android.widget.TextView) bindings[4];
        this.hostLabel.setTag(null);
        this.remotePortLabel = (android.widget.TextView) bindings[6];
        this.remotePortLabel.setTag(null);
        this.boundAddressHelpImage = (android.widget.ImageView) bindings[18];
        setRootTag(root);
        // Schedules the first full pass, so views are filled and text watchers attached before the
        // form is used.
        invalidateAll();
    }

    public static PortForwardingCreateFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag this binding was made for; any other tag, including
        // null, throws a RuntimeException rather than binding mismatched views.
        if (!"layout/port_forwarding_create_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PortForwardingCreateFragmentBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x200 alone is enough because every mask tested in
                // executeBindings includes it, so a full pass rewrites every view.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 8:
                setCallbacks((PortForwardingRuleFragment.BoundAddressHelpHandler) variable);
                break;
            case 18:
                setViewModel((PortForwardingFormModel) variable);
                break;
            case 19:
                setRule((RuleDBModel) variable);
                break;
            case 20:
                setAdapter((ArrayAdapter) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }
    public void setRule(RuleDBModel rule) {
        this.rule = rule;
    }
    /**
     * Marks bit 0x2, notifies observers of property 8 and requests a rebind so the save button
     * picks up the new handler.
     */
    public void setCallbacks(PortForwardingRuleFragment.BoundAddressHelpHandler callbacks) {
        this.callbacks = callbacks;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setViewModel(PortForwardingFormModel viewModel) {
        // Moves the observer from the previous model to the new one; passing null stops observing,
        // and executeBindings then leaves every model-derived value null or false.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is in every model mask (0x221, 0x241, 0x281, 0x301, 0x211), so a new model
            // recomputes all its fields at once.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelFieldChanged((PortForwardingFormModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps model field ids to dirty bits: 0 (all properties) to 0x1, 3 host to 0x100, 9 port to
     * 0x40, 12 localPort to 0x20, 17 remotePort to 0x80, 23 type to 0x10. Returning true asks for
     * a rebind; unknown ids return false and change nothing.
     */
    private boolean onViewModelFieldChanged(PortForwardingFormModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 9: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 17: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 23: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change arriving during this pass sets fresh bits
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String portLabelText = null;
        Integer viewModelLocalPort = null;
        String hostLabelText = null;
        boolean viewModelTypeEqualsLocalRule = false;
        PortForwardingRuleFragment.BoundAddressHelpHandler callbacks = this.callbacks;
        String remotePortLabelText = null;
        Integer viewModelRemotePort = null;
        int dynamicVisibility = 0;
        String localPortHint = null;
        String viewModelHost = null;
        int destPortImeOptions = 0;
        String destPortHint = null;
        String viewModelType = null;
        PortForwardingFormModel viewModel = this.viewModel;
        String viewModelPort = null;
        boolean viewModelTypeEqualsRemoteRule = false;
        CallbackClickListener callbacksClickListener;

        // A listener is built only when callbacks is non-null; otherwise null is installed below,
        // removing any earlier click handler from the save button.
        if ((dirtyFlags & 0x202L) != 0 && callbacks != null) {
            CallbackClickListener listener;
            // The same listener instance is kept across passes and only its handler is swapped.
            if (this.clickListener == null) {
                listener = new CallbackClickListener();
                this.clickListener = listener;
            } else {
                listener = this.clickListener;
            }
            callbacksClickListener = listener.setValue(callbacks);
        } else {
            callbacksClickListener = null;
        }

        // 0x3f1 covers model replacement, all five model properties and a full rebind; if none is
        // set, the model is not read at all.
        if (((dirtyFlags & 0x3f1L) != 0)) {

            if (((dirtyFlags & 0x221L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.localPort
                        viewModelLocalPort = viewModel.getLocalPort();
                    }
            }
            if (((dirtyFlags & 0x281L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.remotePort
                        viewModelRemotePort = viewModel.getRemotePort();
                    }
            }
            if (((dirtyFlags & 0x301L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.host
                        viewModelHost = viewModel.getHost();
                    }
            }
            if (((dirtyFlags & 0x211L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.type
                        viewModelType = viewModel.getType();
                    }

                    // With a null model or null type all three flags stay false: layouts visible,
                    // labels host_from and port_from, hint hint_local_port, IME action next,
                    // remote label port, hint_pf_dynamic_local and the pf_help_dynamic image.
                    boolean viewModelTypeEqualsDynamicRule;
                    if (viewModelType != null) {
                        viewModelTypeEqualsDynamicRule = viewModelType.equals("Dynamic Rule");
                        viewModelTypeEqualsLocalRule = viewModelType.equals("Local Rule");
                        viewModelTypeEqualsRemoteRule = viewModelType.equals("Remote Rule");
                    } else {
                        viewModelTypeEqualsDynamicRule = false;
                    }
                // Each pair of bits records which branch was taken; of these, only 0x1000, 0x10000
                // and 0x100000 are read again, to compute remote-dependent values.
                if (((dirtyFlags & 0x211L) != 0)) {
                    if (viewModelTypeEqualsDynamicRule) {
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                // The non-local branch sets 0x1000, 0x10000 and 0x100000, so the remote label,
                // local-port hint and help drawable are computed only when the local result won't
                // override them later.
                if (((dirtyFlags & 0x211L) != 0)) {
                    if (viewModelTypeEqualsLocalRule) {
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x10000000L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x400L;
                    }
                }
                // Example with "Remote Rule": local is false, so 0x10000 is set and remote is
                // true, giving bit 0x80000 and later the port_to label; 0x100000 gives
                // hint_dest_port, 0x1000 gives pf_help_remote, and the IME action becomes done
                // (6).
                if (((dirtyFlags & 0x10000L) != 0)) {
                    if (viewModelTypeEqualsRemoteRule) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                if (((dirtyFlags & 0x100000L) != 0)) {
                    if (viewModelTypeEqualsRemoteRule) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                if (((dirtyFlags & 0x211L) != 0)) {
                    if (viewModelTypeEqualsRemoteRule) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                if (((dirtyFlags & 0x1000L) != 0)) {
                    if (viewModelTypeEqualsRemoteRule) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }
                    // isDynamicRule ? dynamic_host : host_from
                    hostLabelText = viewModelTypeEqualsDynamicRule
                            ? hostLabel.getResources().getString(R.string.dynamic_host)
                            : hostLabel.getResources().getString(R.string.host_from);
                    // isDynamicRule ? View.GONE : View.VISIBLE
                    dynamicVisibility = viewModelTypeEqualsDynamicRule ? View.GONE : View.VISIBLE;
                    // isLocalRule ? port_to : port_from
                    portLabelText = viewModelTypeEqualsLocalRule
                            ? portLabel.getResources().getString(R.string.port_to)
                            : portLabel.getResources().getString(R.string.port_from);
                    // isLocalRule ? hint_dest_port : hint_local_port
                    destPortHint = viewModelTypeEqualsLocalRule
                            ? destPortEdit.getResources().getString(R.string.hint_dest_port)
                            : destPortEdit.getResources().getString(R.string.hint_local_port);
                    // isRemoteRule ? IME_ACTION_DONE : IME_ACTION_NEXT
                    destPortImeOptions = viewModelTypeEqualsRemoteRule ? 6 : 5;
            } else {
                viewModelTypeEqualsRemoteRule = false;
            }
            // Port is read on its own mask, independent of the type, so it stays correct for every
            // rule type.
            if (((dirtyFlags & 0x241L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.port
                        viewModelPort = viewModel.getPort();
                    }
            }
        }
            // Sits outside the 0x3f1 block, but 0x10000 can only have been set inside it, so this
            // runs only after the type was evaluated as non-local.
            if (((dirtyFlags & 0x10000L) != 0)) {
                // isRemoteRule ? port_to : port
                remotePortLabelText = viewModelTypeEqualsRemoteRule
                        ? remotePortLabel.getResources().getString(R.string.port_to)
                        : remotePortLabel.getResources().getString(R.string.port);
            }
            if (((dirtyFlags & 0x100000L) != 0)) {
                // isRemoteRule ? hint_dest_port : hint_pf_dynamic_local
                localPortHint = viewModelTypeEqualsRemoteRule
                        ? localPortEdit.getResources().getString(R.string.hint_dest_port)
                        : localPortEdit.getResources().getString(R.string.hint_pf_dynamic_local);
            }
            // isRemoteRule ? pf_help_remote : pf_help_dynamic
            Drawable helpDrawable = ((dirtyFlags & 0x1000L) != 0)
                    ? (viewModelTypeEqualsRemoteRule
                            ? getDrawableFromResource(this.helpImage, R.drawable.pf_help_remote)
                            : getDrawableFromResource(this.helpImage, R.drawable.pf_help_dynamic))
                    : null;
        String localPortHintText;
        String remotePortLabelValue;
        Drawable helpImageDrawable;
        // A local rule overrides the three remote-dependent values. Example with "Local Rule":
        // remote label port_from, local hint hint_local_port, image pf_help_local, plus port label
        // port_to and dest hint hint_dest_port from earlier.
        if ((dirtyFlags & 0x211L) != 0) {
            helpImageDrawable = viewModelTypeEqualsLocalRule
                    ? getDrawableFromResource(this.helpImage, R.drawable.pf_help_local) : helpDrawable;
            remotePortLabelValue = viewModelTypeEqualsLocalRule
                    ? remotePortLabel.getResources().getString(R.string.port_from) : remotePortLabelText;
            localPortHintText = viewModelTypeEqualsLocalRule
                    ? localPortEdit.getResources().getString(R.string.hint_local_port) : localPortHint;
        } else {
            // These nulls are never applied, because the block that sets these views uses the same
            // 0x211 mask.
            localPortHintText = null;
            remotePortLabelValue = null;
            helpImageDrawable = null;
        }
        // batch finished
        if ((dirtyFlags & 0x202L) != 0) {
            // Runs on callbacks or full rebind; a null listener clears the click handler.
            this.saveButton.setOnClickListener(callbacksClickListener);
        }
        if ((dirtyFlags & 0x211L) != 0) {
            // Passing spinnerListener lets the spinner report later selections back into the
            // model's type.
            PortForwardingRuleFragment.setSpinnerValue(this.ruleTypeSpinner, viewModelType, spinnerListener);
            this.localPortEdit.setHint(localPortHintText);
            this.destPortEdit.setHint(destPortHint);
            // A dynamic rule hides both layouts with GONE; every other type, including null, shows
            // them.
            this.dynamicHostLayout.setVisibility(dynamicVisibility);
            this.dynamicPortLayout.setVisibility(dynamicVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.helpImage, helpImageDrawable);
            TextViewBindingAdapter.setText(this.portLabel, portLabelText);
            TextViewBindingAdapter.setText(this.hostLabel, hostLabelText);
            TextViewBindingAdapter.setText(this.remotePortLabel, remotePortLabelValue);
            // setImeOptions is applied only when the build SDK level is at least 3.
            if(getBuildSdkInt() >= 3) {
                this.destPortEdit.setImeOptions(destPortImeOptions);
            }
        }
        // Host text is rewritten on a host change, a new model or a full rebind.
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.hostEdit, viewModelHost);
        }
        // Watchers are attached only in a full-rebind pass; replacing the model doesn't reattach
        // them, which works because each listener reads the current viewModel field whenever it
        // fires.
        if ((dirtyFlags & 0x200L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.hostEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, hostTextListener);
            TextViewBindingAdapter.setTextWatcher(this.portEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, portTextListener);
            TextViewBindingAdapter.setTextWatcher(this.localPortEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, localPortListener);
            TextViewBindingAdapter.setTextWatcher(this.destPortEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, destPortListener);
        }
        if ((dirtyFlags & 0x241L) != 0) {
            TextViewBindingAdapter.setText(this.portEdit, viewModelPort);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            // setIntText renders the Integer (possibly null) into the field, the reverse of
            // getIntText in localPortListener.
            PortForwardingFormModel.setIntText(this.localPortEdit, viewModelLocalPort);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            PortForwardingFormModel.setIntText(this.destPortEdit, viewModelRemotePort);
        }
    }
    // Listener Stub Implementations
    public static class CallbackClickListener implements android.view.View.OnClickListener{
        /**
         * The handler the save button forwards to; replaced on each pass that rebuilds the
         * listener.
         */
        private PortForwardingRuleFragment.BoundAddressHelpHandler value;
        /**
         * Returns null for a null handler so the result can go straight to setOnClickListener and
         * clear it; otherwise returns this instance.
         */
        public CallbackClickListener setValue(PortForwardingRuleFragment.BoundAddressHelpHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Reached only through a listener installed after setValue returned this, so value is
            // non-null there; the clicked view is passed on to show.
            this.value.show(arg0);
        }
    }
}
