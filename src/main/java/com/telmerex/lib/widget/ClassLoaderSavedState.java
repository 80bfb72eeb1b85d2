package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state that writes the parent state first; EMPTY_STATE stands for "no parent state" and is
 * carried through the Parcel as null.
 */
public abstract class ClassLoaderSavedState implements Parcelable {

    public static final ClassLoaderSavedState EMPTY_STATE = new ClassLoaderSavedState() {};

    public static final Parcelable.Creator<ClassLoaderSavedState> CREATOR = new ClassLoaderSavedStateCreator();

    /**
     * This initializer runs before every constructor body; the private constructor resets it to
     * null.
     */
    private Parcelable superState = EMPTY_STATE;

    private ClassLoader classLoader;

    /**
     * Constructs the empty state used for EMPTY_STATE.
     */
    private ClassLoaderSavedState() {
        this.superState = null;
        this.classLoader = null;
    }

    /**
     * Constructs a SavedState by reading the super state from the given Parcel.
     * <p/>
     * Subclasses should follow this pattern to correctly restore their state.
     *
     * @param source The parcel to read values from
     */
    protected ClassLoaderSavedState(Parcel source) {
        // The parent state is read with the loader of the concrete subclass.
        this.classLoader = getClass().getClassLoader();
        final Parcelable superState = source.readParcelable(classLoader);
        // A null read back maps to EMPTY_STATE, the reverse of the mapping in the two-argument
        // constructor.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    /**
     * Constructor which pass an existing superState
     *
     * @param superState The state for the direct superclass.
     */
    protected ClassLoaderSavedState(Parcelable superState, ClassLoader loader) {
        this.classLoader = loader;

        // Callers pass EMPTY_STATE, not null, when there is no parent state.
        if (superState == null) throw new IllegalArgumentException("superState must not be null");
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    /**
     * Get the current parent state of the view.
     *
     * @return The saved state.
     */
    public final Parcelable getSuperState() {
        return superState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first; subclasses must write their fields after calling this and read
        // them in the same order after the Parcel constructor.
        dest.writeParcelable(superState, flags);
    }
}
