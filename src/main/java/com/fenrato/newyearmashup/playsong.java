/*
 * Plays one song streamed from a URL passed in the launching intent, with pause and resume,
 * repeat, volume, sharing and saving the song to the SD card. onCreate reads the intent extras and
 * wires every button. The play button switches the single MediaPlayer between starting or resuming
 * and pausing, steered by the flags chk and pauseenable. A new stream is prepared on a worker
 * thread while DownloadFileAsyncp reads the same URL to fill the bar's secondary progress, and
 * handler loops refresh the time labels and the progress bar. Downloads run in DownloadFileAsync,
 * which updates a status-bar notification by percentage and ends with a completion notification or
 * a toast, and onDestroy stops the loops and releases the player.
 */
package com.fenrato.newyearmashup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class playsong extends Activity implements MediaPlayer.OnCompletionListener,AdListener{
	SeekBar volume;
	Button play,download;
	ImageView songlistbutton,bg;
	int currenttrack=0;
	/**
	 * title and surl come from the intent; surl is the one address used for streaming, sharing and
	 * downloading, and fname is the download file name built from title in onCreate.
	 */
	String title,url,fname,surl,dur;
	private ProgressDialog progDailog;
	/**
	 * True once a data source has been set and playback started, so the next start press resumes
	 * with start() instead of loading the stream again.
	 */
	private boolean pauseenable=false;
	/**
	 * True means the next press on the play button starts or resumes; false means it pauses.
	 */
	private boolean chk=true;
	/**
	 * The one player for the life of the screen; onDestroy releases it and sets it to null.
	 */
	MediaPlayer mps=new MediaPlayer();
	 TextView songtitle;
	 long time;
	 CharSequence tickerText;
		int icon;
		Context context;
		PendingIntent contentIntent;
		boolean ispaused;
		CharSequence contentTitle;
		CharSequence contentText;
		int songIndex;
		/**
		 * Drives the mUpdateTimeTask label loop, while handler below drives the progress-bar loop;
		 * onDestroy clears both queues.
		 */
		private Handler mHandler = new Handler();
		private ProgressBar songProgressBar;
	    private TextView songCurrentDurationLabel;
	    private TextView songTotalDurationLabel;
	    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
	    /*
	     * Progress bar Handling
	     * */
    private Utilities utils;
	private final Handler handler=new Handler();
	private ImageButton btnRepeat,btnshare,btnoption;
	private boolean isRepeat = false; //Repeat on or off
	int volumevalue;                                                                   
	/**
	 * The seek bar value scaled to the player's 0..1 volume range, e.g. 70 becomes 0.7.
	 */
	float finalvolumevalue;
	Uri u,uri;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Notification id for the download progress entry; the completion entry uses 1010, so the two
	 * are separate entries.
	 */
	int HELLO_ID = 1;  
	Random generator=new Random();
	/**
	 * Upper bound for the random suffix; onCreate replaces it with the drawn value.
	 */
	int n = 10000;
	Notification notification ;
	NotificationManager notificationManager;
	private InterstitialAd interstitial;
	 /** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
	        setContentView(R.layout.musicplay);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        
	        songlistbutton=(ImageView) findViewById(R.id.songlistButton);
	    	// The launching intent must carry extras, since every value below is read from them.
	    	Bundle extras = getIntent().getExtras();
			title=extras.getString("title");
			
			// Draws a number from 0 to 9999 and appends it to the title, e.g. title "Countdown"
			// with 42 gives "Countdown42.mp3", so a second download of the same title rarely lands
			// on an existing file, which DownloadFileAsync would keep and not fetch again.
			n = generator.nextInt(n);
			fname=title+n+".mp3";
			// The listener is this activity, so onReceiveAd shows the interstitial as soon as it
			// has loaded.
			interstitial=new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID_1");
			AdRequest adRequest=new AdRequest();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(this);
			
			Animation animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
			songlistbutton.startAnimation(animScale);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNManager = (NotificationManager) getSystemService(ns); 
			Notification m=new Notification(R.drawable.dl,"Downloading",System.currentTimeMillis());
			
			//Assigning The Variable
			songtitle=(TextView) findViewById(R.id.playertitle);
			bg=(ImageView) findViewById(R.id.playerimageView1);
			play=(Button) findViewById(R.id.playerbtnPlay);
			download=(Button)findViewById(R.id.playerback);
			volume=(SeekBar) findViewById(R.id.playervolume);
			songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
	        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
	        songProgressBar = (ProgressBar) findViewById(R.id.songProgressBar);
	        btnshare=(ImageButton)findViewById(R.id.shareapp);
	        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
	        btnoption = (ImageButton) findViewById(R.id.btnoption);
	        
	        // Getting the title and sogns
			songIndex=extras.getInt("index");
			url=extras.getString("url");
			surl=extras.getString("songurl");
			dur=extras.getString("duration");
			utils = new Utilities();
	        	
				// The server is reached on a worker thread, so a slow server does not hold up the
				// screen. A malformed or unreachable URL is only printed, and the connection is closed.
				new Thread(){
					public void run(){
				try {
					
					URL u = new URL(surl);
					HttpURLConnection httpConn = (HttpURLConnection) u.openConnection();
			        httpConn.connect();
			        httpConn.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
					}
				}.start();
	        
	        songtitle.setText(title);
	        songTotalDurationLabel.setText("0:00");
	     // Scrolling the Text
			TranslateAnimation anim =new TranslateAnimation(500, 0, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(17000);
			anim.setRepeatCount(50);
			songtitle.setAnimation(anim) ;
			songProgressBar.setMax(99); // It means 100% .0-99
			// Without this listener onCompletion never runs and the button would keep showing
			// pause at the end of a track.
			mps.setOnCompletionListener(this); // Important
			// The bar starts at 70 to match the 0.7 volume that the first start sets on the
			// player.
			volume.setProgress(70);
			
			// Buttons
			play.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					
					//No-Internet Dialog
					 ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			    	  // With no active network only an alert is shown and the player is left
			    	  // untouched.
			    	  if (conMgr.getActiveNetworkInfo() == null) {
			    	  
				      final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
				      alertDialog.setTitle("Connection Problem");
				      alertDialog.setMessage("No Internet Connection");
				      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				      alertDialog.dismiss();
				                            }
				      });
				      alertDialog.show();
				      
				      }else{
					//Play Button
					if (chk) {
						chk=false;
						play.setBackgroundResource(R.drawable.pause_up);
					
						try {
							// A player that already has a data source can't take another one
							// without a reset, so a resume only calls start().
							if (pauseenable) {
								mps.start();
								pauseenable=false;
							} else {
								/// This is The Code For Streaming Start
								 mediaFileLengthInMilliseconds = mps.getDuration(); // gets the song length in milliseconds from URL
								 // The dialog is cancelable, so the user can hide it while
								 // prepare() blocks the worker thread.
								 progDailog=ProgressDialog.show(playsong.this, "Loading....", "Buffering Song Wait...", false);
									progDailog.setCancelable(true);
								// Starts DownloadFileAsyncp, a separate read of the same URL whose
								// percentage becomes the secondary progress, a buffering indicator
								// beside the playback position.
								updateProgressBar();
								
								Thread t=new Thread(){
									
									public void run(){
											try {
												
												// prepare() blocks this worker thread until enough
												// of the stream is buffered; any exception is
												// swallowed here and the isPlaying() check below
												// decides the outcome.
												mps.setDataSource(surl);
												mps.prepare();
												mps.start();
												// From here on a start press resumes the prepared
												// player.
												pauseenable=true;
												
												// Starts the time-label loop, which keeps re-posting
												// itself until onDestroy.
												updateProgressBartext();
												
												// Volume Changing
												
												mps.setVolume(0.7F, 0.7F);
												finalvolumevalue=0.7F;
												volume.setProgress(70);
												
												//Background Animation
												
												AlphaAnimation blinkanimation= new AlphaAnimation(0.85F, 0.40F);  
									    	    blinkanimation.setDuration(15000); 
									    	    blinkanimation.setInterpolator(new LinearInterpolator());  
									    	    blinkanimation.setRepeatCount(9); 
									    	    blinkanimation.setRepeatMode(Animation.REVERSE);  
									    	    bg.setAnimation(blinkanimation);
												
											} catch (Exception e) {
											}
											
											// isPlaying() is the sign of success. The buffering
											// dialog is dismissed either way, and the progress loop
											// starts only if playback began. Otherwise the player is
											// reset for the next press, the button shows play again
											// and the download is offered instead, unless the screen
											// has been destroyed.
											if(mps!=null && mps.isPlaying()){
												progDailog.dismiss();
												primarySeekBarProgressUpdater();
												
											}else{
												progDailog.dismiss();
												if(mps!=null){
												mps.reset();
												runOnUiThread(new Runnable() {
													public void run() {
														chk=true;
														play.setBackgroundResource(R.drawable.playup);
														Toast.makeText(playsong.this, "Not Able To Play Song You Can Download Song", Toast.LENGTH_LONG).show();
														// performClick opens the same download confirmation
														// dialog that the download button shows.
														download.performClick();
													}
												});
												}
											}
									}
								};
								t.start();
							}
							
						} catch (Exception e) {
							// Reached when the player throws on the calling thread; the alert
							// offers a download, which checks connectivity again before it starts.
							Log.i("playButton", e.getMessage());
							final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
							alertDialog.setTitle("Internet Connection Slow");
							alertDialog.setMessage("Not Able To Play Song You Can Download Song");
							
							//Download Button
							
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Download",
									new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) {
									  ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
							    	  if (conMgr.getActiveNetworkInfo() == null) {
							    	  
								      final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
								      alertDialog.setTitle("Connection Problem");
								      alertDialog.setMessage("No Internet Connection");
								      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								      public void onClick(DialogInterface dialog, int which) {
								      alertDialog.dismiss();
								                            }
								      });
								      alertDialog.show();
								      
								      }else{
									
									startDownload();
									
								}
								}
								});
							
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}
					} else {
						//Stop Button(Pause Button)
						chk=true;
						play.setBackgroundResource(R.drawable.playup);
						pauseenable=true;
						mps.pause();
						
					}
					//This also important 
					primarySeekBarProgressUpdater();
					
				  }
				
				}
			});
			
			//Share Button
			btnshare.setOnClickListener(new OnClickListener() {
				
				// Shares a text message naming the current title plus a store link, through the
				// system chooser.
				public void onClick(View arg0) {
					String shareBody="https://play.google.com/store/apps/details?id=com.example.djsongs";
					 Intent sharingIntent = new Intent();
					 String currentTrackMessage = "Now Listening "+title+" Song In New Year Dj Songs App.Download Free App " +shareBody;  // This is the message you want to share
					 sharingIntent.setAction(Intent.ACTION_SEND);
					 sharingIntent.setType("text/plain");
					 sharingIntent.putExtra(Intent.EXTRA_TEXT, currentTrackMessage);
					 startActivity(Intent.createChooser(sharingIntent, "Share Via"));
					
				}
			});
			
			// Songs List Button
			
			songlistbutton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Opens the song list on top of this screen, which stays alive and keeps
					// playing.
					Intent in=new Intent(playsong.this,SongsList.class);
					startActivity(in);
					
				}
			});
			
			//Repeat Button
			btnRepeat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// check for repeat is ON or OFF
					if(isRepeat){
						// make repeat to false
						isRepeat = false;
						Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
						mps.setLooping(false);
						// change button image to repeat button
						btnRepeat.setImageResource(R.drawable.btn_repeat);
					}else{
						// make repeat to true
						isRepeat = true;
						Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
						mps.setLooping(true);
						// change button image to repeat focused
						btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					}	
				}
			});
			
			
			// Option Button
			btnoption.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
					  // Index 0 asks to confirm a download; index 1 shares the text message.
					  String[] arrayfordialog={"Download Song","Share Song Via"};
					
					  AlertDialog.Builder builder = new AlertDialog.Builder(playsong.this);
					                   builder.setIcon(R.drawable.options);
					                   builder.setTitle("Options").setItems(arrayfordialog, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
					   // The 'which' argument contains the index position
					   // of the selected item
					   if(which==0){
						   final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
					      alertDialog.setTitle("Download File");
					      alertDialog.setMessage("Want To Download File ??");
					      
						   alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					      new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int which) {
					    	   
					    	   startDownload();
					          
					          Toast.makeText(playsong.this, "Song Will Be Download In New Year Dj Songs english Folder In Sd Card", 7000).show();
					         } });
					         			      
					         alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					         new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					             alertDialog.dismiss();
					           } });
					      alertDialog.show();
					     } 
					   else{
						   
						   String shareBody="https://play.google.com/store/apps/details?id=com.example.djsongs";
							 Intent sharingIntent = new Intent();
							 String currentTrackMessage = "Now Listening "+title+" Song New Year Dj Songs App.Download Free App " +shareBody;  // This is the message you want to share
							 sharingIntent.setAction(Intent.ACTION_SEND);
							 sharingIntent.setType("text/plain");
							 sharingIntent.putExtra(Intent.EXTRA_TEXT, currentTrackMessage);
							 startActivity(Intent.createChooser(sharingIntent, "Share Via"));
						}
					  }
					                   });
					                    builder.create();             
					                    builder.show();
					
					
										
				}
			});
			
			
			// Download Button
			
			download.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					// Confirms first, then checks connectivity, and only then starts the download.
					final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
				      alertDialog.setTitle("Download Song");
				      alertDialog.setMessage("Want To Download Song ??");
				      
					   alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Download",
				      new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int which) {
				    	   ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				    	  if (conMgr.getActiveNetworkInfo() == null) {
				    	  
					      final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
					      alertDialog.setTitle("Connection Problem");
					      alertDialog.setMessage("No Internet Connection");
					      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					      alertDialog.dismiss();
					                            }
					      });
					      alertDialog.show();
					      
					      }else{
				          Toast.makeText(playsong.this, "Song Will Be Download In New Year Dj Songs english Folder In Sd Card", 7000).show();
				          startDownload();
					      }
				         } });
				         			      
				         alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				         new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				             alertDialog.dismiss();
				           } });
				      alertDialog.show();
				      
				}
			});
			
			
			//Volume Changing Stuff
			
			volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				// Maps the 0..100 bar to the player, e.g. 45 becomes 0.45; while not playing only
				// volumevalue changes, and a new stream resets the volume to 0.7 anyway.
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					//Convert Algorithm
					volumevalue=progress;
					// Adjust the output audio streams
					if(mps.isPlaying()){
					finalvolumevalue=(float) (volumevalue/100.0);
					mps.setVolume(finalvolumevalue, finalvolumevalue);
					}
					
				}
			});	
			
			
			// Image Button Long Click For Options
			
			bg.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					
                
					
					// Same two options as the option button, except that sharing sends the audio
					// file itself through ShareSong.
					String[] arrayfordialog={"Download Song","Share Song Via"};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(playsong.this);
					                 builder.setIcon(R.drawable.options);
					                 builder.setTitle("Options").setItems(arrayfordialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					 // The 'which' argument contains the index position
					 // of the selected item
					 if(which==0){
						 final AlertDialog alertDialog = new AlertDialog.Builder(playsong.this).create();
					      alertDialog.setTitle("Download File");
					      alertDialog.setMessage("Want To Download File ??");
					      
						   alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					      new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int which) {
					                      
					          startDownload();
					       						        
					         } });
					         			      
					         alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					         new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					             alertDialog.dismiss();
					           } });
					      alertDialog.show();
					     } 
					 else{
						 ShareSong();
					 }
					 			
					  }

					});
					                 builder.create();
					                 builder.show();
					
					 // Returning true consumes the long press, so no click follows it.
					 return true;	
				}
			});
			
		 
		}

	  
	  
	//Interstitial Ads   
	private void Addvertisement() {
			
			// Replaces the held interstitial with a new one; onReceiveAd shows it once it loads.
			interstitial=new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID_2");
			AdRequest adRequest=new AdRequest();
			
			interstitial.loadAd(adRequest);
			
			interstitial.setAdListener(this);
			
}


	
	/**
	 * Posts a completion entry under id 1010, apart from the progress entry under HELLO_ID, with a
	 * view intent on a bare file URI.
	 */
	private void triggerNotification() {
		////NOTIFICATION SHOWN WHEN A DOWNLOAD IS COMPLETE
		CharSequence from = "Download Complete";
		CharSequence message =title+" New Year Dj Songs Folder";
		File f=new File("/mnt/sdcard/New Year Dj Songs");
		
		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.dl,"Download Complete",
		        System.currentTimeMillis());
		Intent notificationIntent=new Intent(Intent.ACTION_VIEW);
		notificationIntent.setData(Uri.parse("file://"));
		
		
		// Request code 0 and no flags, so the system can reuse an existing pending intent for the
		// same intent.
		PendingIntent intent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notif.setLatestEventInfo(this, from, message, intent);
		mNM.notify(1010, notif);
		
		}
      
	/**
	 * Downloads the song to a fixed file name on a worker thread, then offers the file to other
	 * apps as an audio/mp3 stream. The dialog is dismissed after the chooser is started or after
	 * any failure, which is also shown as a message.
	 */
	private void ShareSong(){
		 progDailog=ProgressDialog.show(playsong.this, "", "Sharing Song..... ", false);
		 Thread thread=new Thread()
		 {
		 public void run(){
		 try {
		 //To make a new File
		 File myDir = new File("/mnt/sdcard/");
		 if (!myDir.exists())
		 {
		 myDir.mkdirs();
		 }
		 //To download the song here
		 String fname ="wassupsharesong.mp3";
		 File file = new File (myDir, fname);
		 if (file.exists ()){
		 file.delete (); }
		 InputStream input=null;
		 FileOutputStream output=null;
		 try {
		 URL url = new URL(surl);
		 URLConnection conexion = url.openConnection();
		 conexion.connect();
		 int lenghtOfFile = conexion.getContentLength();
		 Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
		 // The connection above only supplies the logged length; the bytes come from a second open
		 // of the same URL.
		 input = new BufferedInputStream(url.openStream());
		 output = new FileOutputStream(file);
		 byte data[] = new byte[1024];
		 long total = 0;
		 int count;
		 while ((count = input.read(data)) != -1) {
		 total +=count;
		 output.write(data, 0, count);
		 }
		 output.flush();
		 output.close();
		 input.close();
		 }
		 catch (Exception e) {
		 // A failed transfer closes its streams, removes the partial file and shares nothing.
		 if (output!=null) output.close();
		 if (input!=null) input.close();
		 file.delete();
		 // Rethrown so the outer catch shows the failure toast and no chooser is started.
		 throw e;
		 }Log.i("hello", "hello");
		 File b = new File(getExternalCacheDir(), "/wassupsharesong.mp3"); //Inside External folder
		
		
		 Intent share = new Intent(Intent.ACTION_SEND);
		 share.setType("audio/mp3");
		 // The chooser gets a file URI for the copy written to /mnt/sdcard.
		 Uri songUri = Uri.fromFile(file);
		 share.putExtra(Intent.EXTRA_STREAM, songUri);
		 startActivity(Intent.createChooser(share, "Share song via"));
		 } catch (Exception e) {
		 try {
		e.printStackTrace();
		 } catch (Exception ex) {}
		 runOnUiThread(new Runnable() {
		 public void run() {
		 Toast.makeText(playsong.this, "Sharing Failed", Toast.LENGTH_SHORT).show();
		 }
		 });
		 }
		 progDailog.dismiss();
		 }
		 };
		 thread.start();
		 }

	/**
	 * Refreshes the total and elapsed time labels, then re-posts itself every 100 ms whether or
	 * not the player is playing, until the screen is destroyed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		   public void run() {
		   
		   long totalDuration = mps.getDuration();
		   long currentDuration = mps.getCurrentPosition();
			
		   // Displaying Total Duration time
           songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
           // Displaying time completed playing
           songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
			
		   // Running this thread after 100 milliseconds
		   mHandler.postDelayed(this, 100);
		   }
		  };

		  /**
		   * Runs mUpdateTimeTask once after 100 ms; the task keeps itself going from then on.
		   */
		  public void updateProgressBartext() {
		       mHandler.postDelayed(mUpdateTimeTask, 100);
		   }
		
		/**
		 * Shows the duration and re-posts itself every second while the player is playing.
		 */
		private void textUpdater() {
		
		 mediaFileLengthInMilliseconds = mps.getDuration(); 
		 songCurrentDurationLabel.setText(mediaFileLengthInMilliseconds/1000);
		 if (mps.isPlaying()) {
		 Runnable notification = new Runnable() {
		 public void run() {
		 textUpdater();
		 }
		 };
		 handler.postDelayed(notification,1000);
		 }
		}
		/**
		 * Position over duration as a percentage, e.g. 30,000 of 120,000 ms gives 25. It repeats
		 * every second while playing and stops on pause or at the end, until the play button calls
		 * it again.
		 */
		private void primarySeekBarProgressUpdater() {
			
			mediaFileLengthInMilliseconds = mps.getDuration(); // gets the song length in milliseconds from URL
			songProgressBar.setProgress((int)(((float)mps.getCurrentPosition()/mediaFileLengthInMilliseconds)*100)); // This math construction give a percentage of "was playing"/"song length"
			if (mps.isPlaying()) {
			Runnable notification = new Runnable() {
			public void run() {
			primarySeekBarProgressUpdater();
			}
			};
			handler.postDelayed(notification,1000);
			}
			}
		/**
		 * Starts the streaming read whose percentage fills the secondary progress.
		 */
		public void updateProgressBar() {
			
		    
		    new DownloadFileAsyncp().execute(surl);
		    }	
	
		public void onProgressChangedp(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}

		public void onStartTrackingTouchp(SeekBar seekBar) {
			
		}

		public void onStopTrackingTouchp(SeekBar seekBar) {
			
		}	
		
	 /**
	  * Back stops and resets the player before finishing, so playback ends with the screen; other
	  * keys return false, which leaves them unhandled here.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean result = false;
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            	if (mps!=null) {
						mps.stop();
						mps.reset();
					}
	            	finish();
	                result = true;
	            }
	        return result;
	    }
	 
	 /**
	  * The label and progress loops end and the player is released with the screen. The player
	  * is then null, which a song still buffering checks before it touches it.
	  */
	 @Override
	 protected void onDestroy() {
		 mHandler.removeCallbacks(mUpdateTimeTask);
		 handler.removeCallbacksAndMessages(null);
		 mps.release();
		 mps=null;
		 super.onDestroy();
	 }
	 
	 //File Download Starting And Saving
		private void startDownload() {
			new DownloadFileAsync().execute(surl);
			 }
		
		/**
		 * Builds the horizontal download dialog for DIALOG_DOWNLOAD_PROGRESS; Minimize only
		 * dismisses it, and back can't close it because it is not cancelable.
		 */
		protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS: 
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading file....");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Minimize", new DialogInterface.OnClickListener() {
					   
			            public void onClick(DialogInterface dialog, int which) {
			            	mProgressDialog.dismiss();
			            }
			     });
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return null;
			}
			}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	

	 /**
	  * Posts the 0% progress entry and keeps the notification, context, title and pending intent
	  * in fields so onProgressUpdate can rebuild the text. ONLY_ALERT_ONCE keeps later updates
	  * from alerting again, AUTO_CANCEL removes the entry when tapped, and a tap opens the target
	  * file as audio/mp3.
	  */
	 public void downloadNotification(){
			String ns = Context.NOTIFICATION_SERVICE;
			notificationManager = (NotificationManager) getSystemService(ns);
			icon= R.drawable.dl;
			tickerText = "Downloading...";
			time = System.currentTimeMillis();
			notification = new Notification(icon,tickerText,time);
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
			context = getApplicationContext();
			contentTitle = "Downloading " + title;
			contentText = "0% complete";
			Uri ur = Uri.parse("file:///sdcard/New Year Dj Songs/"+fname);
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(ur, "audio/mp3");
			contentIntent = PendingIntent.getActivity(context,0, notificationIntent,0);
			notification.setLatestEventInfo(context, contentTitle,contentText, contentIntent);
			notificationManager.notify(HELLO_ID, notification); 
			}

			/**
			 * onPreExecute runs on the UI thread before doInBackground, so the notification fields
			 * are set before the first progress update arrives.
			 */
			class DownloadFileAsync extends AsyncTask<String, String, String>{
				protected void onPreExecute(){
					super.onPreExecute();
					downloadNotification();
				}
						
				@Override
				protected String doInBackground(String... urls) {
					File myDir = new File("/mnt/sdcard/New Year Dj Songs");
					if (!myDir.exists())
					{
						myDir.mkdirs();
					}

					//To download the song here

					File file = new File (myDir,fname);

					// An existing file is kept and nothing is transferred; the task then returns
					// null, so the completion notification still appears.
					if (file.exists()== true) { 
					}else{
						InputStream input=null;
						FileOutputStream output=null;
						try{
							URL url = new URL(urls[0]);
							URLConnection conexion = url.openConnection();
							conexion.connect();

							int lenghtOfFile = conexion.getContentLength();
							Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

							//To make a progressbar
							input = new BufferedInputStream(url.openStream());
							output = new FileOutputStream(file);

							byte data[] = new byte[1024];
							long total = 0;
							int count;
							while ((count = input.read(data)) != -1) {
								total +=count;
								// The percentage is computed in long arithmetic, so total*100 does
								// not overflow for large files. For example, 262,144 of 1,048,576
								// bytes gives 25. A server that sends no length gets no percentage.
								if (lenghtOfFile>0) publishProgress(""+(int)((total*100)/lenghtOfFile));
								output.write(data, 0, count);
							}

							output.flush();
							output.close();
							input.close();
						}catch (Exception e) {
							// A failed transfer closes its streams and removes the partial file.
							try {
								if (output!=null) output.close();
								if (input!=null) input.close();
							} catch (IOException e2) { }
							file.delete();
							return e.toString();
						}}
					return null;
				}

				/**
				 * Called once per 1024-byte chunk; notifying again under HELLO_ID replaces the
				 * entry's text instead of adding a new entry.
				 */
				protected void onProgressUpdate(String... progress) {
					Log.d("ANDRO_ASYNC",progress[0]);
					int updatedprogress = Integer.parseInt(progress[0]);

					contentText = updatedprogress + "% complete";
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

					notificationManager.notify(HELLO_ID, notification); 
					super.onProgressUpdate(progress);
				}

				/**
				 * A failure comes back as its message: the progress entry is removed and no
				 * completion is claimed.
				 */
				@Override
				protected void onPostExecute(String failure) {
					if (failure!=null) {
						notificationManager.cancel(HELLO_ID);
						Toast.makeText(playsong.this, "Download Failed", Toast.LENGTH_SHORT).show();
					} else {
					triggerNotification();
					}
				}
			}
			
			
			//ASYNC TASK FOR STREAMING
			
			class DownloadFileAsyncp extends AsyncTask<String, String, String>{

				/**
				 * Reads the whole stream and throws the bytes away. Each 1024-byte chunk publishes
				 * total*100/length as a percentage, e.g. 524,288 of 2,097,152 bytes gives 25, when
				 * the server sends the length.
				 */
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
				}
						
				@Override
				protected String doInBackground(String... urls) {
					InputStream input=null;
					try
					{
						URL url = new URL(urls[0]);
						URLConnection conexion = url.openConnection();
						conexion.connect();

						int lenghtOfFile = conexion.getContentLength();
						Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

						//To make a progressbar
						input = new BufferedInputStream(url.openStream());

						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							total +=count;
							if (lenghtOfFile>0) publishProgress(""+(int)((total*100)/lenghtOfFile));
							
							}

						// Returns null whether or not the whole stream was read, and onPostExecute
						// does nothing with it.
						input.close();
					}catch (Exception e) {
						// A dropped transfer closes its stream.
						try {
							if (input!=null) input.close();
						} catch (IOException e2) { }
					}
					return null;
				}

				protected void onProgressUpdate(String... progress) {
					Log.d("ANDRO_ASYNC",progress[0]);
					// The percentage goes straight into the secondary progress of a bar whose max
					// is 99, so 99 or more shows as full.
					songProgressBar.setSecondaryProgress(Integer.parseInt(progress[0]));
				}

				@Override
				protected void onPostExecute(String unused) {
				}
			}

		/**
		 * Called at the end of a track when looping is off. It restores the play icon, and the
		 * next press on the button plays again.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mp.isLooping()){
			play.setBackgroundResource(R.drawable.pause_up);
			}
			 play.setBackgroundResource(R.drawable.playup);
			 chk=true;
			
		}

		@Override
		public void onReceiveAd(Ad ad){
			
			// Only the instance held now is shown; an older ad that arrives after Addvertisement
			// replaced it is ignored.
			if(ad==interstitial)
			{
				interstitial.show();
			}	
		}

		/**
		 * A failed load is ignored and nothing retries it.
		 */
		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			
		}

		@Override
		public void onPresentScreen(Ad arg0) {
			
		}

		@Override
		public void onDismissScreen(Ad arg0) {
			
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
			
		}	
	}
