/*
 * Plays through one keyboard session. ShowKeyboard adds an editor as the second child of the
 * activity's view container, sized and placed from its arguments, and the test acts as the input
 * method on the InputConnection that editor returns. Each edit reaches the engine as
 * keyboardUpdateText with the text, the cursor and the composing range.
 * MortarGameActivityInputTest.engine collects these calls, so the order of the edits fixes the
 * expected list.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The engine shows, fills and hides the keyboard; the test plays the input method's part. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest
{
	@Test
	public void editsReachTheEngineAndDoneHidesWhenAcceptedAndBackCancels()
	{
		ReflectionHelpers.setStaticField(SoftKeyboard.class, "m_textEditor", null); // the process ends with each game
		MortarGameActivity game = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		ShadowLog.reset();

		// The second argument picks the input type checked below. The last four give two corners:
		// 10,20 to 110,60 yields a 100x40 editor at margins 10,20.
		SoftKeyboard.ShowKeyboard("abc", 2, 10, 20, 110, 60);
		// Idling runs posted work before the editor is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View editor = game.mViewContainer.getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editor.getLayoutParams();
		assertEquals("100x40@10,20", lp.width + "x" + lp.height + "@" + lp.leftMargin + "," + lp.topMargin);
		assertTrue(editor.hasFocus() && shadowOf(imm).isSoftInputVisible());

		EditorInfo info = new EditorInfo();
		InputConnection ic = editor.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, info.inputType);
		// The cursor starts at the end of abc.
		assertEquals(3, info.initialSelStart);
		// Committing d gives abcd with the cursor at 4 and no composing range (-1,-1). Composing e
		// gives abcde with region 4 to 5. SetSelectedRegion(1,2) then selects b, so X replaces it,
		// giving aXcde with the cursor at 2.
		ic.commitText("d", 1);
		ic.setComposingText("e", 1);
		SoftKeyboard.SetSelectedRegion(1, 2);
		ic.commitText("X", 1);
		// SetText replaces the text and puts the cursor at its end, and the new connection must
		// pick that up so that ! lands after xyz.
		SoftKeyboard.SetText("xyz");
		ic = editor.onCreateInputConnection(new EditorInfo()); // restartInput: the IME connects again
		ic.commitText("!", 1);
		// A second connection still edits the same text.
		ic = editor.onCreateInputConnection(new EditorInfo()); // another input method takes over
		ic.commitText("?", 1);
		// NEXT leaves the keyboard up; only DONE hides it and reports keyboardProcessDone.
		ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// BACK is sent before the input method as a down and up pair and is reported as
		// keyboardProcessCancelled.
		game.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals("[keyboardUpdateText(abcd,4,4,-1,-1), keyboardUpdateText(abcde,5,5,4,5), keyboardUpdateText(aXcde,2,2,-1,-1), "
				+ "keyboardUpdateText(xyz!,4,4,-1,-1), keyboardUpdateText(xyz!?,5,5,-1,-1), keyboardProcessDone(), keyboardProcessCancelled()]",
				MortarGameActivityInputTest.engine("keyboard").toString());

		SoftKeyboard.ShowKeyboard("", 1, 0, 0, 50, 50);
		info = new EditorInfo();
		// Showing again puts the new editor in the same child slot.
		game.mViewContainer.getChildAt(1).onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, info.inputType);
		SoftKeyboard.ShowKeyboard("", 0, 0, 0, 50, 50);
		// The same EditorInfo is reused; its inputType is overwritten by the new editor.
		game.mViewContainer.getChildAt(1).onCreateInputConnection(info);
		assertEquals(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, info.inputType);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// Hiding removes the editor, leaving only the container's first child.
		SoftKeyboard.HideKeyboard();
		assertEquals(1, game.mViewContainer.getChildCount());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
