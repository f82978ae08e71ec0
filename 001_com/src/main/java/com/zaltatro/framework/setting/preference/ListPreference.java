/*
 * Holds one string value chosen from parallel entries and entryValues arrays, read from the
 * ListPreference styleable, and edits it through the base dialog as a single-choice list with no
 * OK button. Every setValue stores the value in memory and hands it to persistString, and
 * findIndexOfValue maps it back to a row. A tap records clickedIndex and reports a positive click,
 * and onDialogClosed then commits that row's entry value if the change listener accepts it. When
 * the preference is not persistent, SavedState carries the value across instance-state saves.
 */
package com.zaltatro.framework.setting.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.zaltatro.viper.R;

public class ListPreference extends DialogPreference
{
  private CharSequence[] entries;
  private CharSequence[] entryValues;
  private String value;
  private int clickedIndex;

  public ListPreference(Context paramContext)
  {
    this(paramContext, null);
  }

  public ListPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ListPreference, 0, 0);
    // Styleable index 0 holds the labels and index 1 holds the values. Either can be null when its
    // attribute is absent.
    this.entries = localTypedArray.getTextArray(0);
    this.entryValues = localTypedArray.getTextArray(1);
    localTypedArray.recycle();
  }

  public CharSequence[] getEntries()
  {
    return this.entries;
  }

  public CharSequence[] getEntryValues()
  {
    return this.entryValues;
  }

  public void setValue(String paramString)
  {
    // There is no equality check, so each call writes through persistString even when the value is
    // unchanged.
    this.value = paramString;
    persistString(paramString);
  }

  public void setValueIndex(int paramInt)
  {
    // A negative or too-large index, or a missing value array, leaves the value unchanged.
    if ((this.entryValues != null) && (paramInt >= 0) && (paramInt < this.entries.length))
      setValue(this.entryValues[paramInt].toString());
  }

  public String getValue()
  {
    return this.value;
  }

  public CharSequence getEntry()
  {
    int i = getValueIndex();
    // Returns null when the value matches no entry value, for example value "5" with values
    // {"0","1"}.
    return (i >= 0) && (this.entries != null) ? this.entries[i] : null;
  }

  public int findIndexOfValue(String paramString)
  {
    if ((paramString != null) && (this.entryValues != null)) {
      // Scans from the end, so with duplicate values the highest index wins. A null value or a
      // missing array gives -1.
      for (int i = this.entryValues.length - 1; i >= 0; )
      {
        if (this.entryValues[i].equals(paramString))
          return i;
        i--;
      }
    }
    return -1;
  }

  private int getValueIndex()
  {
    return findIndexOfValue(this.value);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder paramBuilder)
  {
    super.onPrepareDialogBuilder(paramBuilder);
    // Both arrays are required before the dialog can be built.
    if ((this.entries == null) || (this.entryValues == null))
      throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
    // Pre-checks the row for the current value. -1 leaves no row checked.
    this.clickedIndex = getValueIndex();
    paramBuilder.setSingleChoiceItems(this.entries, this.clickedIndex, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        ListPreference.this.clickedIndex = which;
        // -1 equals DialogInterface.BUTTON_POSITIVE, so a tap is reported to the base class as a
        // positive click before the dialog closes.
        ListPreference.this.onClick(dialog, -1);
        dialog.dismiss();
      }
    });
    // With no OK button, the only way to commit is a tap on a row.
    paramBuilder.setPositiveButton(null, null);
  }

  @Override
  protected void onDialogClosed(boolean paramBoolean)
  {
    super.onDialogClosed(paramBoolean);
    // Commits only on a positive close with a row clicked, and callChangeListener can reject the
    // new value.
    if ((paramBoolean) && (this.clickedIndex >= 0) && (this.entryValues != null)) {
      String str = this.entryValues[this.clickedIndex].toString();
      if (callChangeListener(str))
        setValue(str);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray paramTypedArray, int paramInt)
  {
    // The XML default value is read as a plain string.
    return paramTypedArray.getString(paramInt);
  }

  @Override
  protected void onSetInitialValue(boolean paramBoolean, Object paramObject)
  {
    // When restoring, the stored string is read with the current value as fallback; otherwise the
    // XML default is used. Either result passes through setValue and is written back.
    setValue(paramBoolean ? getPersistedString(this.value) : (String)paramObject);
  }

  @Override
  protected Parcelable onSaveInstanceState()
  {
    Parcelable localParcelable = super.onSaveInstanceState();
    // A persistent preference keeps its value in storage, so only the base state is saved.
    if (isPersistent())
      return localParcelable;
    ListPreference.SavedState localSavedState = new ListPreference.SavedState(localParcelable);
    localSavedState.value = getValue();
    return localSavedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable paramParcelable)
  {
    // Only an exact SavedState instance is unpacked; anything else goes straight to the base
    // class.
    if ((paramParcelable == null) || (!paramParcelable.getClass().equals(ListPreference.SavedState.class))) {
      super.onRestoreInstanceState(paramParcelable);
      return;
    }
    ListPreference.SavedState localSavedState = (ListPreference.SavedState)paramParcelable;
    super.onRestoreInstanceState(localSavedState.getSuperState());
    setValue(localSavedState.value);
  }

  /**
   * Writes the value string after the base state and reads it back in the same order.
   */
  private static class SavedState extends Preference.BaseSavedState
  {
    public static final Parcelable.Creator<ListPreference.SavedState> CREATOR = new Parcelable.Creator<ListPreference.SavedState>()
    {
      public ListPreference.SavedState createFromParcel(Parcel paramParcel)
      {
        return new ListPreference.SavedState(paramParcel);
      }

      public ListPreference.SavedState[] newArray(int paramInt)
      {
        return new ListPreference.SavedState[paramInt];
      }
    };
    String value;

    public SavedState(Parcel paramParcel)
    {
      super(paramParcel);
      this.value = paramParcel.readString();
    }

    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      super.writeToParcel(paramParcel, paramInt);
      paramParcel.writeString(this.value);
    }

    public SavedState(Parcelable superState)
    {
      super(superState);
    }
  }
}
