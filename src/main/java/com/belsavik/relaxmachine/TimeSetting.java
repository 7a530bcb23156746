/*
 * Lets the user pick a timer length and an end action from two single-choice lists, and saves each
 * pick at once into row pk = 1 of the timer table through the content provider. Each tap also
 * resets the activity result to an intent with "resu" as a string code: "1" when nothing was
 * tapped, "2" after a timer tap, "3" after an action tap. The last tap decides the code. onCreate
 * and onResume read the stored seconds and action code back and check the matching rows, and
 * onResume also shows the time text.
 */
package com.belsavik.relaxmachine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TimeSetting extends Activity {

	/**
	 * Label i corresponds to the seconds written by the timer handler: 60, 180, 300, 600, 900,
	 * 1200, 1800 and 2700.
	 */
	private static final String[] TIMER = {" 1 Minute"," 3 Minutes"," 5 Minutes"," 10 Minutes"," 15 Minutes"," 20 Minutes"," 30 Minutes"," 45 Minutes"};
	/**
	 * Label i is stored as action code i + 1.
	 */
	private static final String[] ACTION = {"Next Theme","Play Alarm","Exit App"};
	public static final Uri MY_relax_URI = Uri.parse("content://com.belsavik.relaxmachine.contentprovider/ZTHEMELIST");
	public static final Uri MY_timer_URI = Uri.parse("content://com.belsavik.relaxmachine.contentprovider/TIMER");
	
	Intent it;
	private ListView timelist = null;
	private ListView actionlist = null;
	private TextView txtview = null;
	private TextView txtTime;
	
	
	/**
	 * Code sent back under "resu". It is 1, 2 or 3 depending on the last list tapped.
	 */
	private Integer result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timersetting);
		
		timelist = findViewById(R.id.lstTimer);
		actionlist = findViewById(R.id.lstAction);
		txtview = findViewById(R.id.txtafterend);
		txtTime = findViewById(R.id.txtTimerNum);
		
		// The default result is set up front, so leaving without a tap still returns "1".
		result = 1;
		Intent it = new Intent();
		it.putExtra("resu", result.toString());
		setResult(RESULT_OK, it);
		
		
		timelist.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice,TIMER));    
		timelist.setItemsCanFocus(false);
		timelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		
		actionlist.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice,ACTION));    
		actionlist.setItemsCanFocus(false);
		actionlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		timelist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, position 3 stores "600", shows (00:10:00), and returns "2". Eight
				// labels keep the position within cases 0 to 7.
				result = 2;
				ContentValues cv = new ContentValues();
				switch(position){
				case 0:
					cv.put("timer", "60");
					txtTime.setText("(00:01:00)");
					break;
				case 1:
					cv.put("timer", "180");
					txtTime.setText("(00:03:00)");
					break;
				case 2:
					cv.put("timer", "300");
					txtTime.setText("(00:05:00)");
					break;
				case 3:
					cv.put("timer", "600");
					txtTime.setText("(00:10:00)");
					break;
				case 4:
					cv.put("timer", "900");
					txtTime.setText("(00:15:00)");
					break;
				case 5:
					cv.put("timer", "1200");
					txtTime.setText("(00:20:00)");
					break;
				case 6:
					cv.put("timer", "1800");
					txtTime.setText("(00:30:00)");
					break;
				case 7:
					cv.put("timer", "2700");
					txtTime.setText("(00:45:00)");
					break;
					
				}
				// Only the timer column is in cv, so the stored action stays as it was.
				getContentResolver().update(MY_timer_URI, cv, "pk = 1",  null);
				Intent it = new Intent();
				it.putExtra("resu", result.toString());
				setResult(RESULT_OK, it);
				
			}});
		actionlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every case returns "3". For example, position 2 stores action "3".
				result = 3;
				ContentValues cv = new ContentValues();
				switch(position){
				case 0:
					cv.put("action", "1");
					result = 3;
					break;
				case 1:
					cv.put("action", "2");
					result = 3;
					break;
				case 2:
					cv.put("action", "3");
					result = 3;
					break;
				}
				// Only the action column is in cv, so the stored timer stays as it was.
				getContentResolver().update(MY_timer_URI, cv, "pk = 1",  null);
				Intent it = new Intent();
				it.putExtra("resu", result.toString());
				setResult(RESULT_OK, it);
				
			}});
		// A stored value that matches no case leaves that list with nothing checked.
		int time = getTime();
		int action = getaction();
		switch (time) {
		case 60:
			timelist.setItemChecked(0, true);
			break;
		case 180:
			timelist.setItemChecked(1, true);
			break;
		case 300:
			timelist.setItemChecked(2, true);
			break;
		case 600:
			timelist.setItemChecked(3, true);
			break;
		case 900:
			timelist.setItemChecked(4, true);
			break;
		case 1200:
			timelist.setItemChecked(5, true);
			break;
		case 1800:
			timelist.setItemChecked(6, true);
			break;
		case 2700:
			timelist.setItemChecked(7, true);
			break;
		default:
			break;
		}
		switch (action) {
		case 1:
			actionlist.setItemChecked(0, true);
			break;
		case 2:
			actionlist.setItemChecked(1, true);
			break;
		case 3:
			actionlist.setItemChecked(2, true);
			break;
		default:
			break;
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on every return to the screen, so the time text is filled even when
		// no tap has happened.
		int time = getTime();
		int action = getaction();
		switch (time) {
		case 60:
			timelist.setItemChecked(0, true);
			txtTime.setText("(00:01:00)");
			break;
		case 180:
			timelist.setItemChecked(1, true);
			txtTime.setText("(00:03:00)");
			break;
		case 300:
			timelist.setItemChecked(2, true);
			txtTime.setText("(00:05:00)");
			break;
		case 600:
			timelist.setItemChecked(3, true);
			txtTime.setText("(00:10:00)");
			break;
		case 900:
			timelist.setItemChecked(4, true);
			txtTime.setText("(00:15:00)");
			break;
		case 1200:
			timelist.setItemChecked(5, true);
			txtTime.setText("(00:20:00)");
			break;
		case 1800:
			timelist.setItemChecked(6, true);
			txtTime.setText("(00:30:00)");
			break;
		case 2700:
			timelist.setItemChecked(7, true);
			txtTime.setText("(00:45:00)");
			break;
		default:
			break;
		}
		switch (action) {
		case 1:
			actionlist.setItemChecked(0, true);
			break;
		case 2:
			actionlist.setItemChecked(1, true);
			break;
		case 3:
			actionlist.setItemChecked(2, true);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends the select statement in the selection slot of the theme URI and reads column 0 of the
	 * first row. It expects the result to hold at least one row.
	 */
	private int getTime(){
		String sql = "select timer from timer"; 
	    Cursor cursor = getContentResolver().query(MY_relax_URI, null,sql, null,null); 
	     cursor.moveToFirst();
	     int time = cursor.getInt(0);
	    cursor.close();
	    return time;
	}
	
	/**
	 * Same read as getTime, for the stored action code 1, 2 or 3.
	 */
	private int getaction(){
		String sql = "select action from timer"; 
	    Cursor cursor = getContentResolver().query(MY_relax_URI, null,sql, null,null); 
	     cursor.moveToFirst();
	     int action = cursor.getInt(0);
	    cursor.close();
	    return action;
	    
	}

}
