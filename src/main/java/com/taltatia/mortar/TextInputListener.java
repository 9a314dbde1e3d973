/*
 * A single callback that carries the editor's whole state, so a listener can replace its copy each
 * time.
 */
package com.taltatia.mortar;

/**
 * Told by SoftKeyboard of the whole text after each edit, with the selection and composing range
 * (-1 when there is none).
 */
public interface TextInputListener
{
	void onCommitText(String text, int cursorStartPos, int cursorEndPos,
			int compositionStartPos, int compositionEndPos);
}
