/*
 * Lists the audio files that MediaUtils.getAudioFiles reports for the folder named by the app_name
 * string, and shows each as a row with its name, size and duration; the user can play, share or
 * delete each one. onCreate picks between the empty-state layout and the list, builds
 * AudioListAdapter from one listing and wires the tap and long-press handlers. Those handlers, and
 * the adapter's emptiness check, call getAudioFiles again each time instead of reusing the
 * adapter's list. Deleting with a row's button edits the adapter's own list. Deleting by
 * long-press swaps in a new adapter built from a fresh listing.
 */
package com.gardato.Slowmotion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.MediaUtils;

public class All_My_Audio_Creation_Activity extends BaseActivity
{
	AudioListAdapter adapter;
	ListView listView;
	private LinearLayout noVideoLayout;
	private ImageView noVideoImage;
	/**
	 * Static, so the value outlives this activity instance; it is set to true on every row tap and
	 * is not reset anywhere here.
	 */
	public static boolean audioClicked;

	// Called when the activity is first created.
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fe_my_audio_list);
		listView = (ListView) findViewById(R.id.lstfavouriteVideo);
		noVideoImage = (ImageView) findViewById(R.id.novideoimg);
		noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);

		// An empty listing shows the no-files layout and hides the list; adapter then stays null
		// and the list gets no adapter, so there are no rows for the handlers below to act on.
		if (MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)).size() == 0)
		{
			noVideoLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			noVideoLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new AudioListAdapter(this, MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)));
			listView.setAdapter(adapter);
		}
		System.out.println("DD--" + MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)));
		System.out.println("DD--" + MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)).size());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The position indexes a fresh folder listing rather than the adapter's list, so it
				// names the tapped row's file only while both listings keep the same order.
				audioClicked = true;
				String final_path = MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)).get(position);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(final_path)), "audio/*");
				startActivity(intent);
			}
		});
		// Returning true marks the long press as handled, so the framework does not also deliver a
		// tap for it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				System.out.println("DDD-");
				final AlertDialog.Builder builder = new AlertDialog.Builder(All_My_Audio_Creation_Activity.this);
				builder.setMessage("Are you sure to fe_delete ?.");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialogInterface, int j)
					{
						// The file to delete is picked by the long-pressed position in a fresh
						// listing. After deletion, a new adapter built from another fresh listing
						// replaces the old one, so the list shows the files left on disk.
						String path = MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)).get(position);
						File file = new File(path);
						if (file.exists())
						{
							file.delete();
						}
						listView = (ListView) findViewById(R.id.lstfavouriteVideo);
						adapter = new All_My_Audio_Creation_Activity.AudioListAdapter(All_My_Audio_Creation_Activity.this,
								MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)));
						listView.setAdapter(adapter);
					}

				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int j)
					{
						dialog.cancel();
					}
				});
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
				return true;
			}
		});
	}

	// Adapter for the saved audio files
	public final class AudioListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		Context context;
		ArrayList<String> items;

		/**
		 * Keeps a reference to the passed list as items, so removals made by the delete button
		 * change that same list object.
		 */
		public AudioListAdapter(Activity activity, ArrayList<String> paths)
		{
			this.items = paths;
			context = activity;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final int getCount()
		{
			return items.size();
		}

		public final Object getItem(int position)
		{
			return position;
		}

		public final long getItemId(int position)
		{
			return position;
		}

		/**
		 * Each call inflates a new row and a new holder rather than reusing the recycled view
		 * argument. It then fills in the name, size, duration and icon, and attaches share and
		 * delete handlers that capture this row's path and position.
		 */
		public final View getView(final int position, View view, ViewGroup viewGroup)
		{

			AudioViewHolder audioViewHolder = new AudioViewHolder();
			View rowView = inflater.inflate(R.layout.list_fe_favouritevideo, null);
			audioViewHolder.title = (TextView) rowView.findViewById(R.id.textView1);
			audioViewHolder.duration = (TextView) rowView.findViewById(R.id.txtTime);
			audioViewHolder.size = (TextView) rowView.findViewById(R.id.txtSize);
			audioViewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.imageView1);
			audioViewHolder.shareButton = (LinearLayout) rowView.findViewById(R.id.btnShare);
			audioViewHolder.deleteButton = (LinearLayout) rowView.findViewById(R.id.btnDelete);

			final String path = items.get(position);
			Log.e("Log Adapter Video:- ", path);

			String displayName = FileUtils.getFileName(path, getResources().getString(R.string.app_name) + "/", ".aac");

			File file = new File(path);
			Long file_size = file.length();
			// Integer division rounds down: 3,500,000 bytes gives 3417 KB, which is over 1024 and
			// shows as 3MB, while 1,048,576 bytes gives exactly 1024 KB and stays "1024KB".
			int file_size_kb = (int) (file_size / 1024);
			if (file_size_kb > 1024)
			{
				int file_size_mb = file_size_kb / 1024;
				audioViewHolder.size.setText(file_size_mb + "MB");
			}
			else
			{
				audioViewHolder.size.setText(file_size_kb + "KB");
			}

			audioViewHolder.shareButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View view)
				{
					Uri uri = Uri.fromFile(new File(path));
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("audio/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
				}
			});

			audioViewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View view)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Are you sure to fe_delete ?.");
					builder.setCancelable(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialogInterface, int i)
						{
							// The path is looked up again by position when Yes is pressed; items
							// loses that path only when the file existed at that moment.
							String path = items.get(position);
							File file = new File(path);
							if (file.exists())
							{
								file.delete();
								items.remove(path);
							}

							// The scan asks the media store to recheck the now-missing file; its
							// completion callback does nothing.
							MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null,
									new MediaScannerConnection.OnScanCompletedListener()
									{
										public final void onScanCompleted(String scannedPath, Uri uri)
										{
										}
									});
							notifyDataSetChanged();

							// Emptiness is judged by a fresh folder listing, not by items, before
							// the no-files layout is shown.
							if (MediaUtils.getAudioFiles(getResources().getString(R.string.app_name)).size() == 0)
							{
								Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
							noVideoLayout.setVisibility(View.VISIBLE);
							}
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialog, int j)
						{
							dialog.cancel();
						}
					});
					AlertDialog alertdialog = builder.create();
					alertdialog.show();
				}
			});

			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			try
			{
				// Any failure here leaves the duration as "00:00", including a missing duration,
				// where extractMetadata returns null and parseLong throws. The finally block
				// releases the retriever on both paths.
				metaRetriever.setDataSource(context, Uri.parse(path));
				long dur = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				audioViewHolder.duration.setText(MediaUtils.formatDuration(dur));
			}
			catch (Exception e)
			{
				audioViewHolder.duration.setText("00:00");
				e.printStackTrace();
			}
			finally
			{
				try
				{
					metaRetriever.release();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			audioViewHolder.title.setText(displayName);
			audioViewHolder.thumbnail.setImageResource(R.drawable.fe_music);

			return rowView;
		}

		public final class AudioViewHolder
		{
			TextView title;
			TextView duration;
			TextView size;
			ImageView thumbnail;
			LinearLayout shareButton;
			LinearLayout deleteButton;
		}

	}
}
