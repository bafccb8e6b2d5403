/*
 * Lets the user set a time interval and a distance interval with one shared NumberPicker, using
 * the time and location tabs to choose which one the picker edits. On confirm it reports both
 * values to the hosting activity. The values live in static fields, so showDialog seeds them
 * before a new instance is shown. time_or_location decides which field a picker change writes to.
 * Distance moves in steps of 10 and is clamped to the picker's 0 to 10000 range, while time is
 * stored as the picker reports it.
 */
package cyd.altitude.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.altitude.R;

public class UpdateFrequencyDialog extends DialogFragment 
{
	/**
	 * These are shared by every instance. showDialog overwrites both, and the picker and reset
	 * button change them in place while the dialog is open.
	 */
	static int timeValue = 0;
	static int locationValue = 0;
	final int TIME=11, LOCATION=12;
	/**
	 * The dialog starts in distance mode, which matches the picker being seeded with locationValue
	 * below.
	 */
	int time_or_location = LOCATION;

	private UpdateFrequencyListener rtListener;
	
	public static UpdateFrequencyDialog newInstance()
	{
		return new UpdateFrequencyDialog();
    }
	
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	rtListener = (UpdateFrequencyListener)getActivity();
    	
        View prompt = View.inflate(getActivity(), R.layout.altitude_update_frequency_, null);
        
        final TextView timeText = (TextView)prompt.findViewById(R.id.time);
        final TextView locationText = (TextView)prompt.findViewById(R.id.location);
        final TextView timeSelectBar = (TextView)prompt.findViewById(R.id.timeSelectBar);
        final TextView locationSelectBar = (TextView)prompt.findViewById(R.id.locationSelectBar);
        final NumberPicker numberPicker = (NumberPicker)prompt.findViewById(R.id.numberPicker);
        final TextView frequencyText = (TextView)prompt.findViewById(R.id.frequency);
        final Button button = (Button)prompt.findViewById(R.id.initialButton);
        final LinearLayout distanceAttention = (LinearLayout)prompt.findViewById(R.id.distanceAttention);
        
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(10000);
		
		// The picker opens on the stored distance, together with the distance label, because
		// distance is the starting mode.
		numberPicker.setValue(locationValue);
		frequencyText.setText(R.string.everymiter);
        numberPicker.setEnabled(true);
        frequencyText.setTextColor(Color.BLACK);

        
        timeText.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				timeText.setTextColor(0xffffffff);
		        locationText.setTextColor(0xff616161);
		        
		        timeSelectBar.setBackgroundColor(0xffec5e5e);
		        locationSelectBar.setBackgroundColor(0xff333333);
		        
		        frequencyText.setText(R.string.everysecond);
		        // Switching tabs reloads the picker from that tab's own stored value. A number
		        // picked on one tab is therefore kept for that tab and never carried over to the
		        // other.
		        numberPicker.setValue(timeValue);
		        numberPicker.setEnabled(true);
		        
		        frequencyText.setTextColor(Color.BLACK);
		        distanceAttention.setVisibility(View.GONE);
		        time_or_location = TIME;
			}
		});
        locationText.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
		        timeText.setTextColor(0xff616161);
		        locationText.setTextColor(0xffffffff);
		        
		        timeSelectBar.setBackgroundColor(0xff333333);
		        locationSelectBar.setBackgroundColor(0xffec5e5e);
		        
		        frequencyText.setText(R.string.everymiter);
		        numberPicker.setValue(locationValue);
		        numberPicker.setEnabled(true);
		        
		        frequencyText.setTextColor(Color.BLACK);
		        distanceAttention.setVisibility(View.VISIBLE);
		        time_or_location = LOCATION;
			}
		});
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker view, int oldValue, int newValue) 
			{
		        switch(time_or_location)
		        {
		        case TIME :
		        	// Time gets no scaling or clamping here.
		        	timeValue = newValue;
		        	break;
		        case LOCATION :
		        	// keep its value forever to keep it in the next dialog
		        	// rather than clean it every time when the dialog is created
		        	int gap = newValue - oldValue;
		        	// a single step moves the distance by 10
		        	if ((Math.abs(gap)==1) && newValue < oldValue) newValue = oldValue - 10;
		        	// For example, stepping 20 up to 21 gives a gap of 1 and becomes 30. A jump
		        	// from 20 to 55 has a gap of 35 and is kept as 55.
		        	if ((Math.abs(gap)==1) && newValue > oldValue) newValue = oldValue + 10;
		        	// A step past either end of the picker stops there, e.g. 5 -> 4 gives 0.
		        	newValue = Math.max(view.getMinValue(), Math.min(view.getMaxValue(), newValue));
		        	locationValue = newValue;
		        	break;
		        default :
		        	// time_or_location is only ever assigned TIME or LOCATION, so this branch does
		        	// not run.
		        	newValue = 0;
		        }
		       
		        // The adjusted value is written back so the picker shows the 10-step or clamped
		        // result instead of the raw step.
		        view.setValue(newValue);
			}
		});
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				switch(time_or_location)
		        {
		        case TIME :
		        	// The reset button restores only the active tab, to 3 for time or 10 for
		        	// distance, and leaves the other stored value as it is.
		        	timeValue = 3;
		        	numberPicker.setValue(3);
		        	break;
		        case LOCATION :
		        	locationValue = 10;
		        	numberPicker.setValue(10);
		        default : ;
		        }
			}
		});
        return new AlertDialog.Builder(getActivity()).setView(prompt)
        	        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
        	        {
        	            public void onClick(DialogInterface dialog, int whichButton) 
        	            {
        	            	// Both values are sent whichever tab is active, so the listener gets
        	            	// the latest time and distance together.
        	            	rtListener.changeUpdateFrequency(timeValue, locationValue);
        	            }
        	        })
        	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        	            // Cancel sends nothing to the listener. Edits already made stay in the
        	            // static fields until showDialog seeds them again.
        	            public void onClick(DialogInterface dialog, int whichButton) 
        	            {
        	            }
        	        }).create();
    }
   
    @Override
    public void onStart()
    {
        super.onStart();   
    }   

    public void showDialog(Context context, long time, float distance)
    {
    	// Casting truncates, so a distance of 12.7 becomes 12 and a long time outside int range is
    	// cut to its low 32 bits.
    	timeValue = (int)time;
    	locationValue = (int)distance;
		UpdateFrequencyDialog dialog = newInstance();
		dialog
					.show(((Activity) context).getFragmentManager(), "dialog");
	}
    
    public interface UpdateFrequencyListener
    {
    	void changeUpdateFrequency(int time, int location);
    }
}
