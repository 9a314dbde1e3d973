/*
 * A static registry shared by the whole process, so new dialogs should take ids from 4 up to avoid
 * replacing the activity's own.
 */
package com.taltatia.mortar;

import android.app.Dialog;
import android.util.SparseArray;

/**
 * Dialogs registered by id, for MortarGameActivity.showDialog. Ids 0 to 3 are the activity's own.
 */
public class MortarDialog
{
	public static final SparseArray<Dialog> sDialogs = new SparseArray<Dialog>();
}
