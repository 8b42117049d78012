/*
 * Shows an AlertDialog from a support-library DialogFragment. Its title, message and up to three
 * button texts come from setters, and the dialog id travels in the arguments bundle that
 * newInstance builds. onCreateDialog first restores the text fields from saved state when the
 * dialog is recreated. It then builds the dialog and adds only the buttons whose text is non-null.
 * Each click reports the id to the target fragment if one is set, otherwise to the hosting
 * activity, and either must implement DialogResponses for the cast to succeed.
 */
package cn.com.daltator.bluehouse.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import cn.com.daltator.bluehouse.R;

public class AlertDialogFragmentV4 extends DialogFragment {
	
	/**
	 * Bundle key for the dialog id; newInstance writes it and onCreateDialog reads it with getInt,
	 * which yields 0 if the key is absent.
	 */
	private static final String KEY_DIALOG_ID = "DIALOG_ID";
    /**
     * Title, message and button texts are plain fields, not arguments, so they must be set before
     * the dialog is built. onSaveInstanceState keeps them for a recreated dialog.
     */
    String title;
    String msg;
    String positiveBtnText;
    String negativeBtnText;
    String neutralBtnText;
	
	/* The methods that the calling class needs to implement */
    public interface DialogResponses
    {
        /**
         * Each callback gets back the id given to newInstance, so one implementer can tell several
         * dialogs apart.
         */
        public void doPositiveClick(int dialogId);
        public void doNegativeClick(int dialogId);
        public void doNeutralClick(int dialogId);
    }

    /**
     * The id goes into the arguments because the framework keeps a fragment's arguments when it
     * recreates it, while the text fields need onSaveInstanceState.
     */
    public static AlertDialogFragmentV4 newInstance(int id)
    {
    	AlertDialogFragmentV4 alertDialogFragment = new AlertDialogFragmentV4();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_DIALOG_ID, id);

        alertDialogFragment.setArguments(arguments);
        return alertDialogFragment;
    }
    
    /**
     * The int overloads resolve the text at call time through the fragment's resources, so they
     * need the fragment attached to an activity; the String overloads have no such need.
     */
    public void setTitle(int resid) {
		this.title = getString(resid);
	}
    
    public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(int resid) {
		this.msg = getString(resid);
	}
	
	public void setMessage(String msg) {
		this.msg = msg;
	}
    
    public void setPositiveButton(int resid) {
    	this.positiveBtnText = getString(resid);
	}
    
    public void setPositiveButton(String positiveBtnText) {
    	this.positiveBtnText = positiveBtnText;
	}
    
    public void setNegativeButton(int resid) {
    	this.negativeBtnText = getString(resid);
	}
    
    public void setNegativeButton(String negativeBtnText) {
    	this.negativeBtnText = negativeBtnText;
	}
    
    public void setNeutralButton(int resid) {
    	this.neutralBtnText = getString(resid);
	}
    
    public void setNeutralButton(String neutralBtnText) {
    	this.neutralBtnText = neutralBtnText;
	}
    
    @Override
    public void setStyle(int style, int theme) {
    	super.setStyle(style, theme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null fields are saved as null, so a button that was absent before recreation stays
        // absent after it.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("msg", msg);
        outState.putString("positiveBtnText", positiveBtnText);
        outState.putString("negativeBtnText", negativeBtnText);
        outState.putString("neutralBtnText", neutralBtnText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final int id = getArguments().getInt(KEY_DIALOG_ID);
        // On first creation savedInstanceState is null and the fields keep what the setters
        // stored; on recreation the bundle values replace them.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            msg = savedInstanceState.getString("msg");
            positiveBtnText = savedInstanceState.getString("positiveBtnText");
            negativeBtnText = savedInstanceState.getString("negativeBtnText");
            neutralBtnText = savedInstanceState.getString("neutralBtnText");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no title set, the app name is used as the title.
        if(this.title != null) {
        	builder.setTitle(title);
        } else {
        	builder.setTitle(R.string.app_name);
        }
        
        builder.setMessage(msg);
        
        /*
         * Since we made the calling activity/fragment implement our interface
         * upon creation we know that the calling class will provide the implementation
         * for these callbacks.  We access it via getActivity if we are called from an activity
         * or via getTargetFragment if we were called from a fragment.
         */
        if(positiveBtnText != null) {
        	// A button is added only when its text is non-null, so with all three null the dialog
        	// has no buttons.
        	builder.setPositiveButton(positiveBtnText,
        			new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					// The target fragment takes priority; the activity is used only when
        					// no target was set.
        					Fragment frament = getTargetFragment();
        					if(frament != null)
        						((DialogResponses) frament).doPositiveClick(id);
        					else
        						((DialogResponses) getActivity()).doPositiveClick(id);
        				}
        			}
        			);
        }

        if(negativeBtnText != null) {
        	// Same routing as the positive button, reporting doNegativeClick.
        	builder.setNegativeButton(negativeBtnText,
        			new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					Fragment frament = getTargetFragment();
        					if(frament != null)
        						((DialogResponses) frament).doNegativeClick(id);
        					else
        						((DialogResponses) getActivity()).doNegativeClick(id);
        				}
        			}
        			);
        }

        if(neutralBtnText != null) {
        	// Same routing again, reporting doNeutralClick.
        	builder.setNeutralButton(neutralBtnText,
        			new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					Fragment frament = getTargetFragment();
        					if(frament != null)
        						((DialogResponses) frament).doNeutralClick(id);
        					else
        						((DialogResponses) getActivity()).doNeutralClick(id);
        				}
        			}
        			);
        }

        return builder.create();
    }
	
}
