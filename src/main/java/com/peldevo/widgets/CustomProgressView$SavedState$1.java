package com.peldevo.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomProgressView$SavedState$1 implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
	   return new CustomProgressView$SavedState(parcel, (byte)0);
	}

	@Override
	public final Object[] newArray(int arrayOfSize) {
	   return new CustomProgressView$SavedState[arrayOfSize];
	}
}
