/*
 * Holds a boolean preference value and copies it onto any Checkable child with the platform
 * checkbox id on each bind. A click flips the value and asks the change listener. If accepted,
 * setChecked persists the value, notifies dependents and requests a rebind, and that rebind sends
 * one pending accessibility click event. The first value comes from the persisted store or the XML
 * default. The checked state is kept in saved instance state only when the preference is not
 * persistent, because a persistent one is reloaded from storage.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;

/**
 * A {@link Preference} that provides checkbox widget
 * functionality.
 */
public class CheckBoxPreference extends Preference {
    /**
     * When true, dependents are disabled while checked instead of while unchecked; only
     * shouldDisableDependents reads it.
     */
    private boolean mInverted = false;

    private boolean mChecked;
    /**
     * Set by onClick and cleared by the first later bind that actually sends the event, so one
     * click yields at most one accessibility event.
     */
    private boolean mSendAccessibilityEventViewClickedType;
    private AccessibilityManager mAccessibilityManager;

    public CheckBoxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Fetched once here; onBindView checks it so no click event is sent while accessibility is
        // off.
        mAccessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkboxView = view.findViewById(android.R.id.checkbox);
        // A missing or non-Checkable view skips the pending accessibility event too, which then
        // waits for a bind that finds an enabled checkbox.
        if (checkboxView instanceof Checkable) {
            ((Checkable) checkboxView).setChecked(mChecked);

            if (mSendAccessibilityEventViewClickedType
                    && mAccessibilityManager.isEnabled()
                    && checkboxView.isEnabled()) {
                // Cleared before sending, because notifyChanged causes frequent rebinds that would
                // otherwise repeat the event.
                mSendAccessibilityEventViewClickedType = false;
                checkboxView.sendAccessibilityEventUnchecked(
                        AccessibilityEvent.obtain(
                                AccessibilityEvent.TYPE_VIEW_CLICKED));
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        boolean newValue = !getChecked();
        // Send an accessibility click event on the next bind
        mSendAccessibilityEventViewClickedType = true;
        // A listener that rejects the value leaves the state unchanged, yet the accessibility flag
        // is already set and fires on the next bind.
        if (!callChangeListener(newValue)) return;

        setChecked(newValue);
    }

    /**
     * Sets the checked state and persists it.
     *
     * @param checked The checked state.
     */
    public void setChecked(boolean checked) {
        // Equal values return early with no write, dependency notice or rebind; calling
        // setChecked(true) twice persists only once.
        if (mChecked != checked) {
            mChecked = checked;
            persistBoolean(checked);
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean getChecked() {
        return mChecked;
    }

    @Override
    public boolean shouldDisableDependents() {
        // Example: not inverted and unchecked gives true, so dependents are disabled; inverted and
        // checked also gives true. A true superclass result disables them regardless.
        boolean shouldDisable = mInverted ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default attribute that is absent reads as false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the current mChecked (false on a fresh object) is the fallback when nothing
        // was persisted; otherwise the default must be the Boolean that onGetDefaultValue returns.
        setChecked(restoreValue ? getPersistedBoolean(mChecked) : (Boolean) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.checked = getChecked();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class comparison, so only this class's SavedState is unwrapped; null or any other
        // state goes to the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Goes through setChecked, so a restored change also persists and notifies dependents.
        setChecked(myState.checked);
    }

    private static class SavedState extends BaseSavedState {
        boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // Read back as an int, 1 for true and anything else for false, matching writeToParcel;
            // fields must be read in the order they are written.
            checked = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The Parcelable contract needs this so the framework can rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
