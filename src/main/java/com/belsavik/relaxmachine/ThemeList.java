/*
 * Lists the stored themes, each with a title and a thumbnail, and offers preview, choose and
 * remove actions on a tapped row. onCreate reads every theme row from the content provider into
 * systhemelist, builds one map per theme in listItem in the same order, and hands that to
 * IconSimpleAdapter. A row tap stores its position in index and opens the actions dialog. The
 * dialog handlers read index and the shared player mplay to preview the sound, to return the
 * choice to the caller, or to confirm a delete and rebuild the screen.
 */
package com.belsavik.relaxmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeList extends Activity{
	private LayoutInflater mInflater;
	private List<Themepojo> systhemelist = null;
	ListView listView = null;
	private List<Map<String,Object>>listItem = null;
	/**
	 * Points at the theme table. It is used both to read the rows and to delete a theme by pk.
	 */
	public static final Uri MY_relax_URI = Uri.parse("content://com.belsavik.relaxmachine.contentprovider/ZTHEMELIST");
	private static final int THEMELIST = 1;
	private static final int THEMEDELETE = 2;
	/**
	 * The one preview player. It is released before a new one is made, and stopped on back, on
	 * choose and on remove.
	 */
	private MediaPlayer mplay;
	private boolean isstop = false;

	/**
	 * Position of the last tapped row. It indexes systhemelist directly because listItem is built
	 * from it in the same order.
	 */
	int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_round);
	    systhemelist = new ArrayList<Themepojo>();
	    listItem = new ArrayList<Map<String,Object>>();
	    listView = findViewById(R.id.lstTheme);
	    mInflater = LayoutInflater.from(this);
	    	    	    
	    //get the theme list from content provider
	    String sql = "select pk,zname,zpicture,zsound,zsource,zthumimg from zthemelist";  
	    // The whole select statement goes in the selection argument, and columns are then read by
	    // position. The setters below must follow the column order pk, zname, zpicture, zsound,
	    // zsource, zthumimg.
	    Cursor cursor = getContentResolver().query(MY_relax_URI, null,sql, null,null);
	    // An empty result skips the loop and leaves the list empty.
	    if(cursor.moveToFirst()) { 
	    	while(!cursor.isAfterLast()){ 
	    		Themepojo themepojo = new Themepojo();
	    		themepojo.setPk(cursor.getInt(0));
	    		themepojo.setTitle(cursor.getString(1));
	    		themepojo.setImage(cursor.getString(2));
	    		themepojo.setSound(cursor.getString(3));
	    		themepojo.setSource(cursor.getInt(4));
	    		themepojo.setThumimg(cursor.getString(5));
	    			systhemelist.add(themepojo);
	    			cursor.moveToNext();	               
	    		}
	    } 
	    cursor.close();
	    
	    
	    //add the list item to listView
	    System.out.println("first forloop begin : "+new Date().getTime());
         for(int i = 0; i < systhemelist.size();i++){
         	Map<String,Object> map = new HashMap<String, Object>();
        	 map.put("txtListTitle",systhemelist.get(i).getTitle());
        	 // For source 1, the thumbnail string is a resource id parsed to int, so a non-numeric
        	 // value throws NumberFormatException. Other sources decode a file path, and
        	 // decodeFile yields null for an unreadable file, which is stored as is.
        	 if(systhemelist.get(i).getSource() == 1){
        		 Resources res =this.getResources();
        		int image = Integer.parseInt(systhemelist.get(i).getThumimg());
       		 	Bitmap thumbnail = BitmapFactory.decodeResource(res, image);
        		 map.put("imgListItem",thumbnail);
        	 }else{
        		 Bitmap thumbnail = BitmapFactory.decodeFile(systhemelist.get(i).getImage());
             	map.put("imgListItem",thumbnail);
        	 }
        	                	
        	 listItem.add(map);
         }  
	    System.out.println("first forloop end : "+new Date().getTime());
         
        // These two keys match the map entries put above, for image and title.
        IconSimpleAdapter iconSimpleAdapter = new IconSimpleAdapter(this,new String[] {"imgListItem","txtListTitle"},listItem);
		listView.setAdapter(iconSimpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				// Managed dialogs are built once per id and then reused, so the handlers must read
				// index when clicked rather than capture it here.
				showDialog(THEMELIST);
				
			}});
		
	}
	
	
	/**
	 * A first back press stops any preview before the default handling closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			if(mplay != null && mplay.isPlaying()){
				mplay.stop();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_expandable_list_item_1,getlist()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					// Releasing the old player before replacing it keeps a single player alive.
					if(mplay != null){
						mplay.release();
					}
					try {
						if(systhemelist.get(index).getSource() == 1){
							
							int sound = Integer.parseInt(systhemelist.get(index).getSound());
							mplay = MediaPlayer.create(ThemeList.this, sound);
							
						}else{
							// A file-based sound is loaded synchronously with setDataSource and
							// prepare. An IOException abandons the preview.
							mplay = new MediaPlayer();
							String soundPath = systhemelist.get(index).getSound();
							mplay.setDataSource(soundPath);
							mplay.prepare();
						}
						
						
					} catch (IOException e1) {
						e1.printStackTrace();
						return;
					}
					// A failed load returns above, or leaves mplay null from MediaPlayer.create, so
					// only a loaded sound starts.
					if(mplay != null){
						mplay.start();
					}

				}
				if(position == 1){
					if(mplay != null && mplay.isPlaying()){
						mplay.stop();
					}
					Intent it = new Intent();
					// The index goes back as a string under "index", with result code THEMEDELETE,
					// so the caller must read it with that code.
					it.putExtra("index", String.valueOf(index)) ;
					setResult(THEMEDELETE, it);
					
					finish();

				}
				if(position == 2){
					if(mplay != null && mplay.isPlaying()){
						mplay.stop();
					}
					// Opens the confirm dialog and then closes the actions dialog.
					showDialog(THEMEDELETE);
					dismissDialog(THEMELIST);
				}
			}
			
			
		});
		
		DialogInterface.OnClickListener dialogDelete = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the pk of the tapped theme. Calling onCreate again reloads the rows,
				// sets a fresh layout, and replaces the adapter.
				ThemeList.this.getContentResolver().delete(MY_relax_URI, "pk = "+systhemelist.get(index).getPk() , null);
				onCreate(null);
			}
		};
		
		DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		};
		
		Dialog dialActions = new AlertDialog.Builder(ThemeList.this).setTitle("Actions").setView(lv).create();
		
		Dialog dialDelete = new AlertDialog.Builder(ThemeList.this).setTitle("Are you sure want to delete this theme?").setPositiveButton("OK", dialogDelete).setNegativeButton("Cancel", dialogCancel).create();
		
		Dialog dialog = null;
		switch (id) {
		case THEMELIST:
			dialog = dialActions;
			break;
			
		case THEMEDELETE:
			dialog = dialDelete;
			break;
		}
		return dialog;
	}
	
	/**
	 * Label order fixes the positions 0, 1 and 2 tested in the actions handler.
	 */
	public List<String> getlist() {
		List<String> data = new ArrayList<String>();
		data.add("Preview the sound");
		data.add("Choose this theme");
		data.add("Remove this theme");
		return data;
	}

}
