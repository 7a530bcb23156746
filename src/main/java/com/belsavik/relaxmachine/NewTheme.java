/*
 * Builds a user theme from a typed title, a gallery image and an audio file, then inserts it as
 * one row through a content provider. Tapping the icon or sound layout opens a system picker with
 * its own request code. onActivityResult turns the returned URI into a file path by querying
 * MediaStore and stores it in fields. The save button reads those fields, so each pick must come
 * back before a save can pass validation; a successful save inserts the row and closes the screen.
 */
package com.belsavik.relaxmachine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewTheme  extends Activity{
	/**
	 * Target of the insert in the save handler; it addresses the ZTHEMELIST table of this app's
	 * provider.
	 */
	public static final Uri MY_relax_URI = Uri.parse("content://com.belsavik.relaxmachine.contentprovider/ZTHEMELIST");
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the image pick from the sound pick.
	 */
	private static final int SELICONTAG = 1;
	private static final int SELSOUNDTAG = 2;
	private static final int SELFAIL = -1;
	
	RelativeLayout iconLayout = null;
	RelativeLayout soundLayout = null;
	
	Bitmap yourSelectedImage = null;
	
	EditText editTitle = null;
	Button btnSave = null;
	
	TextView txtIconTitle = null;
	TextView txtSoundTitle = null;
	
	String themeTitle = "";
	/**
	 * Stays empty until an image pick returns, and the save handler treats empty as "no image
	 * chosen".
	 */
	String imageTitle = "";
	/**
	 * Holds the full path of the picked audio file; it is saved as ZSOUND, while only its last
	 * path segment is shown on screen.
	 */
	String soundTitle = "";
	ImageView imageview = null;

	/**
	 * Path from the image's DATA column; it is saved as ZPICTURE, while imageTitle ends up holding
	 * the media title.
	 */
	String filePath = null;
	
	MediaPlayer mediaPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newthemelayout);
        iconLayout = findViewById(R.id.selIconlayout);
        soundLayout = findViewById(R.id.selSoundLayout);
        imageview = findViewById(R.id.imgPicture);
        //Set a default picture
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), 
                R.drawable.airplane);
        imageview.setImageBitmap(bmp);

        txtIconTitle = findViewById(R.id.txtSelPicture);
        txtIconTitle.setText(imageTitle);
        txtSoundTitle = findViewById(R.id.txtSelSound);
        txtSoundTitle.setText(soundTitle);
        editTitle = findViewById(R.id.editThemeTitle);
        btnSave = findViewById(R.id.btnsave);
        editTitle.setText("");
        iconLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
				startActivityForResult(intent, SELICONTAG);  
			}
        });
        soundLayout.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent(
						Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELSOUNDTAG);
			}
        });
        btnSave.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// The checks run in the order title, image, sound, so only the first missing field
				// is reported and nothing is inserted.
				if (!editTitle.getText().toString().equals(""))
				{
					if (!imageTitle.equals(""))
					{
						if (!soundTitle.equals(""))
						{
							Calendar dateTime=Calendar.getInstance();
							ContentValues cv = new ContentValues();
							// Stores the creation time to the minute on a 24-hour clock.
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							cv.put("ZNAME", editTitle.getText().toString());
							cv.put("ZPICTURE", filePath);
							cv.put("ZSOUND", soundTitle);
							cv.put("ZSOURCE", 2);
							cv.put("ZDATETIME", sf.format(dateTime.getTime()));
					        NewTheme.this.getContentResolver().insert(MY_relax_URI, cv);
							// Closing right after the insert returns the user to the previous
							// screen.
							NewTheme.this.finish();
						}
						else
						{
							Toast.makeText(NewTheme.this, "Sound can't be empty", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(NewTheme.this, "Image can't be empty", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(NewTheme.this, "Theme title can't be empty", Toast.LENGTH_LONG).show();
				}
			}
        });
		
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
	 // Each case acts only when the returned intent is not null; otherwise the fields keep their
	 // earlier values.
	 super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	 switch (requestCode) { 
	 case SELICONTAG:
		 if(imageReturnedIntent!=null) 
		 { 
		 	 Uri selIconImg = imageReturnedIntent.getData();
		 	 String[] filePathColumn = {MediaStore.Images.Media.DATA};
		 	 Cursor cursor= getContentResolver().query(selIconImg,
		 	 		filePathColumn, null, null, null );
		 	 cursor.moveToFirst();
		 	 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		 	 filePath = cursor.getString(columnIndex);
		 	 // This value is replaced by the media TITLE below; the path itself stays in filePath
		 	 // for saving.
		 	 imageTitle = filePath;
		 	 cursor.close();
		 	 yourSelectedImage = BitmapFactory.decodeFile(filePath);
		 	 imageview.setImageBitmap(yourSelectedImage);
		 	 String[] fileNameColumn = {MediaStore.Images.Media.TITLE};
		 	 Cursor cursor2 = getContentResolver().query(selIconImg,
		 	 		fileNameColumn, null, null, null );
		 	 cursor2.moveToFirst();
		 	 int columnNameIndex = cursor2.getColumnIndex(fileNameColumn[0]);
		 	 imageTitle = cursor2.getString(columnNameIndex);
		 	 cursor2.close();
		 	 txtIconTitle.setText(imageTitle);
		 }
		 break; 
	 case SELSOUNDTAG:
		 if(imageReturnedIntent!=null) 
		 { 
			 Uri selSound = imageReturnedIntent.getData();
			 String[] soundPathColumn = {MediaStore.Audio.Media.DATA};
			 Cursor curSound = getContentResolver().query(selSound, soundPathColumn, null, null, null);
			 curSound.moveToFirst();
			 int soundIndex = curSound.getColumnIndex(soundPathColumn[0]); 
			 soundTitle = curSound.getString(soundIndex);  
			 curSound.close();
			 // Keeps only the text after the last slash for display, so "/sdcard/Music/rain.mp3"
			 // shows as "rain.mp3".
			 String[] pathParts = soundTitle.split("/");
			 txtSoundTitle.setText(pathParts[pathParts.length - 1]);
		 }
		 
		 break; 
	 }


	 }

}
