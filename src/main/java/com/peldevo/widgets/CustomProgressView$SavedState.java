package com.peldevo.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class CustomProgressView$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new CustomProgressView$SavedState$1();
	int progress;
	
	CustomProgressView$SavedState(Parcelable parcelable) {
	   super(parcelable);
	}

	CustomProgressView$SavedState(Parcel parcel, byte unused) {
	   this(parcel);
	}
	
	private CustomProgressView$SavedState(Parcel parcel) {
	   super(parcel);
	   this.progress = parcel.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	   super.writeToParcel(parcel, flags);
	   parcel.writeInt(this.progress);
	}
}
