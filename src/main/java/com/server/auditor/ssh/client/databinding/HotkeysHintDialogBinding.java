/*
 * Binds the hotkeys hint dialog layout: a scroll view, a container, 13 hotkey text views written
 * from one TitleHolder, and 13 hint views exposed as public fields with no bound expressions.
 * setHint stores the holder and sets bit 1, and invalidateAll sets bit 2. executeBindings runs its
 * writes when either bit (mask 3) is set and puts the holder's title into every hotkey text. No
 * observable fields are registered, so a change inside the holder shows only after setHint or
 * invalidateAll runs again.
 */
package com.server.auditor.ssh.client.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

public class HotkeysHintDialogBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the hint views' resource ids to array slots 15 to 27, so mapBindings can place views
     * found by id rather than by binding tag. Slots 0 to 14 come from tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView hint10Text;
    public final TextView hint11Text;
    public final TextView hint12Text;
    public final TextView hint13Text;
    public final TextView hint1Text;
    public final TextView hint2Text;
    public final TextView hint3Text;
    public final TextView hint4Text;
    public final TextView hint5Text;
    public final TextView hint6Text;
    public final TextView hint7Text;
    public final TextView hint8Text;
    public final TextView hint9Text;
    /**
     * Starts at -1 and is replaced with 2 by invalidateAll at the end of the constructor.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout hintContainer;
    /**
     * Single source of the text for all 13 hotkey views. It may be null, in which case the title
     * is null.
     */
    private SshNavigationDrawerActivity.TitleHolder mHint;
    private final TextView hotkeyText1;
    private final TextView hotkeyText10;
    private final TextView hotkeyText11;
    private final TextView hotkeyText12;
    private final TextView hotkeyText13;
    private final TextView hotkeyText2;
    private final TextView hotkeyText3;
    private final TextView hotkeyText4;
    private final TextView hotkeyText5;
    private final TextView hotkeyText6;
    private final TextView hotkeyText7;
    private final TextView hotkeyText8;
    private final TextView hotkeyText9;
    private final ScrollView scrollView;

    static {
        sViewsWithIds.put(R.id.hint1, 15);
        sViewsWithIds.put(R.id.hint2, 16);
        sViewsWithIds.put(R.id.hint3, 17);
        sViewsWithIds.put(R.id.hint4, 18);
        sViewsWithIds.put(R.id.hint5, 19);
        sViewsWithIds.put(R.id.hint6, 20);
        sViewsWithIds.put(R.id.hint12, 21);
        sViewsWithIds.put(R.id.hint7, 22);
        sViewsWithIds.put(R.id.hint8, 23);
        sViewsWithIds.put(R.id.hint9, 24);
        sViewsWithIds.put(R.id.hint10, 25);
        sViewsWithIds.put(R.id.hint11, 26);
        sViewsWithIds.put(R.id.hint13, 27);
    }

    public HotkeysHintDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots: nothing in this binding is watched for property changes.
        super(bindingComponent, root, 0);

        // Fills 28 slots: 0 is the scroll view root, 1 the container, 2 to 14 the hotkey texts,
        // and 15 to 27 the hint views placed by id.
        Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);

        // Hint views are only looked up and keep their tags, since no expression writes to them.
        hint1Text = (TextView) mapBindings[15];
        hint10Text = (TextView) mapBindings[25];
        hint11Text = (TextView) mapBindings[26];
        hint12Text = (TextView) mapBindings[21];
        hint13Text = (TextView) mapBindings[27];
        hint2Text = (TextView) mapBindings[16];
        hint3Text = (TextView) mapBindings[17];
        hint4Text = (TextView) mapBindings[18];
        hint5Text = (TextView) mapBindings[19];
        hint6Text = (TextView) mapBindings[20];
        hint7Text = (TextView) mapBindings[22];
        hint8Text = (TextView) mapBindings[23];
        hint9Text = (TextView) mapBindings[24];

        scrollView = (ScrollView) mapBindings[0];
        scrollView.setTag(null);

        hintContainer = (LinearLayout) mapBindings[1];
        hintContainer.setTag(null);

        // The hotkey numbering does not follow slot order: hotkeyText1 to 5 sit in slots 10 to 14,
        // and hotkeyText6 to 13 in slots 2 to 9.
        hotkeyText1 = (TextView) mapBindings[10];
        hotkeyText1.setTag(null);

        hotkeyText2 = (TextView) mapBindings[11];
        hotkeyText2.setTag(null);

        hotkeyText3 = (TextView) mapBindings[12];
        hotkeyText3.setTag(null);

        hotkeyText4 = (TextView) mapBindings[13];
        hotkeyText4.setTag(null);

        hotkeyText5 = (TextView) mapBindings[14];
        hotkeyText5.setTag(null);

        hotkeyText6 = (TextView) mapBindings[2];
        hotkeyText6.setTag(null);

        hotkeyText7 = (TextView) mapBindings[3];
        hotkeyText7.setTag(null);

        hotkeyText8 = (TextView) mapBindings[4];
        hotkeyText8.setTag(null);

        hotkeyText9 = (TextView) mapBindings[5];
        hotkeyText9.setTag(null);

        hotkeyText10 = (TextView) mapBindings[6];
        hotkeyText10.setTag(null);

        hotkeyText11 = (TextView) mapBindings[7];
        hotkeyText11.setTag(null);

        hotkeyText12 = (TextView) mapBindings[8];
        hotkeyText12.setTag(null);

        hotkeyText13 = (TextView) mapBindings[9];
        hotkeyText13.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    public static HotkeysHintDialogBinding bind(View view, DataBindingComponent dataBindingComponent) {
        // Accepts only a root tagged with this layout's tag. Otherwise it throws with the found
        // tag in the message.
        if ("layout/hotkeys_hint_dialog_0".equals(view.getTag())) {
            return new HotkeysHintDialogBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setHint(SshNavigationDrawerActivity.TitleHolder titleHolder) {
        this.mHint = titleHolder;
        synchronized (this) {
            // Bit 1 is inside mask 3. Id 11 is the one setVariable routes to this setter.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags under the lock means a setHint during this pass leaves bit
        // 1 set for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SshNavigationDrawerActivity.TitleHolder titleHolder = this.mHint;
        String title = null;
        // The title is read only when bit 1 or 2 is set and the holder is non-null. Example: a
        // pass after invalidateAll with no holder set (flags 2) gives a null title for all 13
        // views.
        if ((dirtyFlags & 3) != 0 && titleHolder != null) {
            title = titleHolder.getTitle();
        }
        if ((dirtyFlags & 3) != 0) {
            // All 13 hotkey views receive the identical string.
            TextViewBindingAdapter.setText(this.hotkeyText1, title);
            TextViewBindingAdapter.setText(this.hotkeyText2, title);
            TextViewBindingAdapter.setText(this.hotkeyText3, title);
            TextViewBindingAdapter.setText(this.hotkeyText4, title);
            TextViewBindingAdapter.setText(this.hotkeyText5, title);
            TextViewBindingAdapter.setText(this.hotkeyText6, title);
            TextViewBindingAdapter.setText(this.hotkeyText7, title);
            TextViewBindingAdapter.setText(this.hotkeyText8, title);
            TextViewBindingAdapter.setText(this.hotkeyText9, title);
            TextViewBindingAdapter.setText(this.hotkeyText10, title);
            TextViewBindingAdapter.setText(this.hotkeyText11, title);
            TextViewBindingAdapter.setText(this.hotkeyText12, title);
            TextViewBindingAdapter.setText(this.hotkeyText13, title);
        }
    }

    public boolean hasPendingBindings() {
        boolean z;
        synchronized (this) {
            // True until executeBindings consumes the bits, including the initial 2.
            z = this.mDirtyFlags != 0;
        }
        return z;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 lies within mask 3, so the next executeBindings rewrites every hotkey text.
            this.mDirtyFlags = 2;
        }
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables there is no field change to handle.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Only id 11 is recognized. Other ids return false and store nothing.
        switch (variableId) {
            case 11:
                setHint((SshNavigationDrawerActivity.TitleHolder) variable);
                return true;
            default:
                return false;
        }
    }
}
