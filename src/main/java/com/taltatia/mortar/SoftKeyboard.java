/*
 * Bridges the game's on-screen text boxes to the Android soft keyboard through an invisible,
 * focusable view placed over the box's rectangle. ShowKeyboard, HideKeyboard and SetText post
 * their work to the UI thread of MortarGameActivity.sActivity. ShowKeyboard creates the single
 * shared editor view on first use and re-adds it to mViewContainer each time it runs. The view
 * gives the input method a TextInputConnection whose editable reports each edit, with its
 * selection and composing range, to the static TextInputListener. Text set from the game is
 * written with the listener detached so it is not echoed back, and the input method is then
 * restarted so it picks up the new content.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class SoftKeyboard
{
    static final String  TAG        = "SoftKeyboard";
    //-----------------------------------------------------------
    private static TextInputListener       m_textInputListener;
    /**
     * The listener is shared by every editor instance. TextChanged reads it on each edit, and
     * SetText(text, false) swaps it out for the length of its write, so replacing it here changes
     * who receives the next update.
     */
    public static void setTextInputListener(TextInputListener textInputListener)
    {
        m_textInputListener = textInputListener;
    }
    //-----------------------------------------------------------
    private static int m_keyboardType;
    /**
     * This one editor view is reused across ShowKeyboard calls. It stays null until the first
     * ShowKeyboard has run on the UI thread, so SetText and SetSelectedRegion do nothing before
     * that.
     */
    private static TextEditorDummyView m_textEditor;
    private static IMortarGameView        m_view;

    public static void Prepare(IMortarGameView view)
    {
        m_view = view;
    }

    public static void SetText(final String text)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    if (null == m_textEditor) {
                        return;
                    }
                    m_textEditor.SetText( text );
                } catch (Exception e) {
                    Log.w(TAG, "ShowKeyboard: Threw exception");
                    Log.w(TAG, e.getMessage());
                }
            }
        });
    }

    public static void ShowKeyboard(final String initialText, final int keyboardType,
                                    final int left,   final int top,
                                    final int right,  final int bottom)
    {

        // The type is stored before the UI-thread post so that onCreateInputConnection reads the
        // matching value when the input method connects: 1 gives a numeric password, 2 gives email
        // text, and any other value gives auto-complete only.
        m_keyboardType = keyboardType;
        // Add text editor data to the layout
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                right - left,
                                                bottom - top,
                                                Gravity.TOP | Gravity.LEFT);
        // The editor is sized right minus left by bottom minus top and pinned top-left with these
        // margins, so it covers the game's text box. For example, left 100, top 50, right 400,
        // bottom 90 gives a 300x40 view at (100, 50).
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    if ( null == m_textEditor )
                    {
                        m_textEditor = new TextEditorDummyView(MortarGameActivity.sActivity);
                    }
                    else
                    {
                        // The view is removed before addView because adding a view that still has
                        // a parent throws. Re-adding it also lets a new rectangle take effect.
                        MortarGameActivity.sActivity.mViewContainer.removeView( m_textEditor );
                    }
                    // The text is set before the view is attached and shown, so the connection
                    // made for the shown keyboard starts from initialText.
                    m_textEditor.SetText(initialText);

                    MortarGameActivity.sActivity.mViewContainer.addView(m_textEditor, layoutParams);

                    // Now show the keyboard
                    m_textEditor.ShowSoftInput();
                } catch(Exception e) {
                    Log.w(TAG, "ShowKeyboard: Threw exception");
                    Log.w(TAG, e.getMessage());
                }
            }
        });
    }

    public static void HideKeyboard()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    if ( m_textEditor != null )
                    {
                        // Now hide the keyboard
                        m_textEditor.HideSoftInput();
                        // The keyboard is hidden first because HideSoftInput uses the view's
                        // window token, which is only available while the view is still attached.
                        MortarGameActivity.sActivity.mViewContainer.removeView( m_textEditor );
                    }
                } catch(Exception e) {
                    Log.w(TAG, "HideKeyboard: Threw exception");
                    Log.w(TAG, e.getMessage());
                }
            }
        });

    }

    public static void SetSelectedRegion(int start, int end)
    {
        // Unlike the other static entry points, this call is not posted to the UI thread; it runs
        // on the caller's thread.
        if ( m_textEditor != null )
            m_textEditor.SetSelectedRegion( start, end );
    }
    // ---------------------------------------------------------------
    // View for editing text directly on screen.
    // ---------------------------------------------------------------
    static class TextEditorDummyView extends View
    {

        // ---------------------------------------------------------------
        // Interface needed to communicate input text to Mortar's textBox
        private class TextInputConnection extends BaseInputConnection
        {
            // -----------------------------------------------------------
            //
            // Maintain our own editable text.
            // -----------------------------------------------------------
            class MyEditable extends SpannableStringBuilder
            {
                    MyEditable() {}
                    MyEditable(CharSequence text) {
                        super(text);
                    }

                    /**
                     * Edits such as clear, append and the connection's commits route through this
                     * overload, so TextChanged runs after each change has been applied.
                     */
                    public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end) {
                        super.replace(st, en, source, start, end);
                        TextChanged();
                        return this;
                    }
            }

            /**
             * This is seeded from the view's m_defaultText when the connection is built, so a
             * fresh connection starts from the text kept from the previous connection or from
             * SetText.
             */
            private MyEditable m_stringBuilder = new MyEditable(m_defaultText);

            public TextInputConnection()
            {
                // Passing true turns off BaseInputConnection's fallback mode, in which committed
                // text is sent as key events; edits go to the Editable from getEditable instead.
                super(TextEditorDummyView.this, true );
            }

            @Override
            public Editable getEditable()
            {
                return m_stringBuilder;
            }


            @Override
            public boolean performEditorAction(int id)
            {
                // On Done, the native side decides through keyboardProcessDone whether the
                // keyboard closes. The action is passed on to super in every case.
                if ( m_hideSoftInputWhenDone)
                {
                    if ( EditorInfo.IME_ACTION_DONE == id )
                    {
                        if  (NativeGameLib.keyboardProcessDone())
                            HideSoftInput();
                    }
                }
                return super.performEditorAction(id);
            }

            /**
             * Each of these returns -1 when there is no composing region or selection, and those
             * values go to the listener unchanged.
             */
            int GetComposeStart() { return getComposingSpanStart(m_stringBuilder); }
            int GetComposeEnd()   { return getComposingSpanEnd(m_stringBuilder); }
            int GetSelectStart()  { return Selection.getSelectionStart(m_stringBuilder); }
            int GetSelectEnd()    { return Selection.getSelectionEnd(m_stringBuilder); }

            void SetText(String text)
            {
                SetText(text, true);
            }
            /**
             * When triggerListener is false, the static listener is cleared around clear and
             * append. Both reach MyEditable.replace, and without this the listener would receive
             * an empty string and then the new text.
             */
            void SetText(String text, boolean triggerListener)
            {
                TextInputListener lastListener = m_textInputListener;
                if (!triggerListener) {
                    m_textInputListener = null;
                }

                m_stringBuilder.clear();
                m_stringBuilder.append(text);

                if (!triggerListener) {
                    m_textInputListener = lastListener;
                }
            }

            void TextChanged()
            {
                if(m_textInputListener != null)
                {
                    String newText = m_stringBuilder.toString();
                    // The full text is sent each time rather than a change, along with the
                    // selection and composing bounds as they stand when replace returns. For
                    // example, typing c after ab reports abc.
                    m_textInputListener.onCommitText(newText, GetSelectStart(), GetSelectEnd(), GetComposeStart(), GetComposeEnd() );
                }
            }
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition)
            {
                return super.commitText(text, newCursorPosition);
            }
        }

        //-----------------------------------------------------------
        private KeyListener            m_keyListener;
        /**
         * performEditorAction checks this flag; while it is true, the Done action can close the
         * keyboard.
         */
        private boolean                m_hideSoftInputWhenDone = true;

        /**
         * A new connection replaces this one each time the input method asks for one, and the view
         * reads only the newest.
         */
        private TextInputConnection    m_inputConnection;
        /**
         * This is the text a new connection starts from. SetText sets it, and
         * onCreateInputConnection refreshes it from the current connection.
         */
        private String                 m_defaultText = "";

        /**
         * Key handling and selection changes work on this editable. It is null until the input
         * method first asks for a connection.
         */
        Editable getEditableText()
        {
            if ( m_inputConnection != null )
                return m_inputConnection.getEditable();
            else
                return null;
        }

        public TextEditorDummyView(Context ctxt)
        {
            super(ctxt);

            // Create dummy key listener
            m_keyListener = new TextKeyListener( TextKeyListener.Capitalize.SENTENCES, true);
            // The view must be focusable, including in touch mode, for requestFocus in
            // ShowSoftInput to take effect.
            EnableSoftInput(true);
        }

        public void EnableSoftInput(boolean enable)
        {
            Log.i(TAG, "Enabling soft input");
            setFocusable( enable );
            setFocusableInTouchMode( enable );
        }

        public void SetText(String text)
        {
            m_defaultText = text;

            if ( m_inputConnection != null )
            {
                m_inputConnection.SetText( text, false );
            }

            // This is called even when no connection exists yet. While the input method serves
            // this view, restartInput makes it ask again for a connection, which
            // onCreateInputConnection seeds from m_defaultText.
            GetIMM().restartInput( this );
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // Hardware keys edit the connection's editable through TextKeyListener, so they reach
            // the listener through MyEditable.replace just like soft-keyboard input. Before any
            // connection exists, the key is left unhandled.
            Editable content = getEditableText();
            if (content != null) {
                return m_keyListener.onKeyDown(this, content, keyCode, event);
            }
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
             Editable content = getEditableText();
             if (content != null) {
                 return m_keyListener.onKeyUp(this, content, keyCode, event);
             }
             return false;
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches on the editor's rectangle are not consumed, so they pass on to the views
            // beneath it.
            return false;    // ignore touch events
        }
        // override to tell the keyboard what type this is
        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        public void UpdateInputMethodManager()
        {
            InputMethodManager imm = GetIMM();
            Editable editable = getEditableText();

            // The update is sent only when a connection exists and the input method is serving
            // this view. The composing bounds are -1 when nothing is being composed.
            if ((editable!=null) && imm.isActive(this)) {
                       int selStart = Selection.getSelectionStart(editable);
                       int selEnd = Selection.getSelectionEnd(editable);
                       int candStart = BaseInputConnection.getComposingSpanStart(editable);
                       int candEnd = BaseInputConnection.getComposingSpanEnd(editable);
                        Log.i(TAG, "updateSelection(" + selStart + ", " + selEnd + ", " + candStart + ", " + candEnd + ")");

                imm.updateSelection(this, selStart, selEnd, candStart, candEnd);
            }
        }
        InputMethodManager GetIMM()
        {
            return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        public void ShowSoftInput()
        {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as HideKeyboard
            // does.
            ShowSoftInput(InputMethodManager.SHOW_FORCED);
        }

        public void ShowSoftInput(int flags)
        {
            InputMethodManager imm = GetIMM();
            GeneralUtilities.CallClassMethodSimple(imm, "viewClicked", View.class, this );

            // Focus is taken before showSoftInput because the input method only shows for the view
            // that holds input focus.
            this.setSelected(true);
            this.requestFocus();

            imm.showSoftInput( this, flags );
        }

        public void HideSoftInput()
        {
            HideSoftInput(0);
        }

        public void HideSoftInput(int flags)
        {
            InputMethodManager imm = GetIMM();
            imm.hideSoftInputFromWindow( getWindowToken(), flags);
        }

        public boolean IsSoftInputActive()
        {
            InputMethodManager imm = GetIMM();
            return imm.isActive(this);
        }

        /**
         * Back notifies the native side before the IME sees the key, once a press (on its up
         * event). The event still continues to super.
         */
        public boolean dispatchKeyEventPreIme(final KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                NativeGameLib.keyboardProcessCancelled();
            }
            return super.dispatchKeyEventPreIme(event);
        }
        

        InputConnection GetLastInputConnection()
        {
            return m_inputConnection;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs)
        {
            // Return an input connection to the text box this editor represents
            outAttrs.initialCapsMode = 0;
            // A new connection (the input method restarting) goes on from what was typed so far.
            if (m_inputConnection != null)
                m_defaultText = m_inputConnection.getEditable().toString();
            String defaultText = m_defaultText;
            // A null default counts as empty, and the cursor starts at the end of the text; for
            // example, abc gives a selection of 3,3.
            int defaultLength = (defaultText != null ? defaultText.length() : 0);
            outAttrs.initialSelStart = defaultLength;
            outAttrs.initialSelEnd = defaultLength;
            switch (m_keyboardType) {
                case 1:
                    outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    break;
                case 2:
                    outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                default:
                    // Other values set only the auto-complete flag, with no input class bits.
                    outAttrs.inputType = InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
                    break;
            }

            // Prevent fullscreen extract view
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;

            // The connection is assigned before SetSelectedRegion so that the call finds the new
            // connection and places its selection.
            m_inputConnection = new TextInputConnection();

            // we need to initalise selection first
            SetSelectedRegion( defaultLength, defaultLength );
            return m_inputConnection;
        }

        public void SetSelectedRegion(final int start, final int end)
        {
            try
            {
                Log.i( "taltatia.Mortar", "Keyboard: SetSelectedRegion(" + start + ", " + end + ")");

                // first clear previous compose region
                // the call to removeComposingSpans will not cause a keyboard update unless we update the keyboard
                if (GetLastInputConnection() != null)
                {
                    Editable content = getEditableText();
                    if (content != null)
                    {
                        BaseInputConnection.removeComposingSpans( content );
                        Selection.setSelection( content, start, end );
                    }
                }                    
                // This runs even when there is no connection, and then does nothing because the
                // editable is null.
                UpdateInputMethodManager();

            } catch( Exception e) {
                // Failures, such as a start or end outside the text, are logged here rather than
                // passed to the caller.
                Log.i("taltatia.Mortar", "SetSelectedRegion: Threw exception");
                Log.i("taltatia.Mortar", e.getMessage());
            }
        }
    }
}
