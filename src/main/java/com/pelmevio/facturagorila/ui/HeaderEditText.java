/*
 * An EditText that reports a released Back key to an optional listener while it has input focus,
 * before the keyboard handles that key.
 */
package com.pelmevio.facturagorila.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class HeaderEditText extends EditText
{
	private OnBackPressedListener backPressedListener;

    public HeaderEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public HeaderEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public HeaderEditText(Context context)
    {
        super(context);
        init();
    }

    void init() {
    
    }
    
    public void setBackPressedListener(OnBackPressedListener listener)
    {
    	 backPressedListener=listener;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Return true if you have consumed the event, false if you haven't.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (backPressedListener != null) 
            {
            	backPressedListener.onBackPressed();
            }
        }
        // Returning false means the key is not consumed, so the normal Back handling, such as
        // hiding the keyboard, still runs after the listener.
        return false;
    }

    public interface OnBackPressedListener
    {
        void onBackPressed();
    }
}
