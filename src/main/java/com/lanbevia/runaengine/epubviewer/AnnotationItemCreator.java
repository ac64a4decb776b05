/*
 * Parcelable creator that rebuilds BDBePubAnnotationItem objects from a Parcel and allocates typed
 * arrays of them for Android's parceling framework.
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.Parcel;
import android.os.Parcelable;

final class AnnotationItemCreator 
implements Parcelable.Creator<BDBePubAnnotationItem>
{
	public final BDBePubAnnotationItem createFromParcel(Parcel parcel) 
	{
		return new BDBePubAnnotationItem(parcel);
	}

	public final BDBePubAnnotationItem[] newArray(int size)
	{
		return new BDBePubAnnotationItem[size];
	}
}
