// Stands in for android.support.v4.app.Fragment (Android support library, not on Maven Central).
// Each fragment is carried by a platform android.app.Fragment (SupportHost), which the platform
// FragmentManager adds, replaces, removes and runs through its lifecycle; SupportHost hands every
// callback on to this fragment.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment implements View.OnCreateContextMenuListener {
    private static final String KEY_CLASS = "android.support:fragment";
    private static final String KEY_ARGS = "android.support:arguments";

    SupportHost mHost;
    private Bundle mArguments;
    LoaderManager mLoaderManager;

    SupportHost host() {
        if (mHost == null) {
            mHost = new SupportHost();
            mHost.mFragment = this;
            Bundle state = new Bundle();
            state.putString(KEY_CLASS, getClass().getName());
            state.putBundle(KEY_ARGS, mArguments);
            mHost.setArguments(state);
        }
        return mHost;
    }

    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof SupportHost ? ((SupportHost) fragment).mFragment : null;
    }

    /**
     * The arguments are always replaced here, whereas the library can throw IllegalStateException
     * when arguments are set on a fragment that is already active.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
        if (mHost != null) {
            mHost.getArguments().putBundle(KEY_ARGS, args);
        }
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost == null ? null : (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost == null ? null : mHost.getContext();
    }

    public final Resources getResources() {
        return host().getResources();
    }

    public final String getString(int resId) {
        return host().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host().getString(resId, formatArgs);
    }

    public View getView() {
        return mHost == null ? null : mHost.getView();
    }

    public final FragmentManager getFragmentManager() {
        return mHost == null || mHost.getFragmentManager() == null ? null
                : new FragmentManager(mHost.getFragmentManager());
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host().getChildFragmentManager());
    }

    /** The platform child fragment manager, for stand-ins that nest a platform fragment. */
    protected final android.app.FragmentManager getPlatformChildFragmentManager() {
        return host().getChildFragmentManager();
    }

    /**
     * A loader manager is created here even before the fragment is attached, whereas the library
     * throws IllegalStateException for a fragment that is not attached to an activity.
     */
    public LoaderManager getLoaderManager() {
        if (mLoaderManager == null) {
            mLoaderManager = new LoaderManager();
        }
        return mLoaderManager;
    }

    public final boolean isAdded() {
        return mHost != null && mHost.isAdded();
    }

    public final boolean isVisible() {
        return mHost != null && mHost.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        host().setTargetFragment(fragment == null ? null : fragment.host(), requestCode);
    }

    public final Fragment getParentFragment() {
        return mHost == null ? null : of(mHost.getParentFragment());
    }

    public final Fragment getTargetFragment() {
        return mHost == null ? null : of(mHost.getTargetFragment());
    }

    public final int getTargetRequestCode() {
        return mHost == null ? 0 : mHost.getTargetRequestCode();
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    /**
     * The platform fragment routes the result back, so request codes above the lower 16 bits are
     * accepted here, whereas the library's FragmentActivity rejects them with
     * IllegalArgumentException.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        host().requestPermissions(permissions, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return host().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().onCreateContextMenu(menu, v, menuInfo);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The platform fragment that carries a support fragment. */
    public static class SupportHost extends android.app.DialogFragment {
        Fragment mFragment;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (mFragment == null) {
                // Made again by the platform after its state was restored.
                try {
                    Bundle state = getArguments();
                    mFragment = (Fragment) context.getClassLoader()
                            .loadClass(state.getString(KEY_CLASS)).newInstance();
                    mFragment.mHost = this;
                    mFragment.mArguments = state.getBundle(KEY_ARGS);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            mFragment.onAttach(context);
            Activity activity = getActivity();
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).onAttachFragment(mFragment);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(mFragment instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            mFragment.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) mFragment).onCreateDialog(savedInstanceState);
        }

        Dialog createPlainDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        /** A transition given as a view animation (res/anim) runs on the fragment's view. */
        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            // The support fragment's onCreateAnimation override is never called here. Instead, a
            // res/anim transition is played on the view while a value animator of the same
            // duration runs.
            final Animation animation;
            try {
                animation = nextAnim == 0 ? null : AnimationUtils.loadAnimation(getContext(), nextAnim);
            } catch (RuntimeException notAViewAnimation) {
                return null;
            }
            if (animation == null) {
                return null;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    if (getView() != null) {
                        getView().startAnimation(animation);
                    }
                }
            });
            return animator;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mFragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
        }

        @Override
        public void onPause() {
            mFragment.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            mFragment.onStop();
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            mFragment.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            mFragment.onDestroy();
            if (mFragment.mLoaderManager != null) {
                mFragment.mLoaderManager.destroy();
            }
            super.onDestroy();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mFragment.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            mFragment.onCreateOptionsMenu(MenuItemImpl.wrap(menu), inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            mFragment.onPrepareOptionsMenu(MenuItemImpl.wrap(menu));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mFragment.onOptionsItemSelected(item);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mFragment instanceof DialogFragment) {
                ((DialogFragment) mFragment).onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mFragment instanceof DialogFragment) {
                ((DialogFragment) mFragment).onDismiss(dialog);
            } else {
                super.onDismiss(dialog);
            }
        }

        void dismissed(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }
}
