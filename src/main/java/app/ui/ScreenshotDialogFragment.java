/*
 * Shows a screenshot in a themed alert dialog with share and rate buttons. The two-argument
 * constructor hands over the bitmap directly and stores the file path in the arguments; after
 * recreation the no-argument constructor leaves the bitmap null, so onCreateDialog decodes it
 * again from that path. Sharing turns the file into a content URI through FileProvider and opens a
 * chooser, and rating opens the app's store page.
 */
package app.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.view.ContextThemeWrapper;

import incredible.apps.amazing.cube.lite.R;

import java.io.File;

public final class ScreenshotDialogFragment extends DialogFragment
{
	// Variables
	public Bitmap screenshot;
	public String imagePath;
	
	// Constructor
	public ScreenshotDialogFragment(final String imagePath, final Bitmap screenshot)
	{
		// Variables
		this.imagePath = imagePath;
		this.screenshot = screenshot;
		// Kept for a recreated dialog, which reads the picture back from the saved file
		final Bundle arguments = new Bundle();
		arguments.putString("imagepath", imagePath);
		setArguments(arguments);
	}
	
	// Used when the framework recreates the dialog
	public ScreenshotDialogFragment()
	{
	}
	
	// Override
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// decodeFile returns null when the file is missing or cannot be decoded, in which case the
		// image view is left empty.
		if (screenshot == null)
		{
			imagePath = getArguments().getString("imagepath");
			screenshot = BitmapFactory.decodeFile(imagePath);
		}
		
		// Create the dialog builder
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.CustomThemeBlackDialog));

		// Container
		final View view = this.getActivity().getLayoutInflater().inflate(R.layout.screenshotdialog, null);
		
		// Image
		final ImageView imageView = view.findViewById(R.id.imageView_screenshot);
		imageView.setImageBitmap(screenshot);
		
		// Buttons
        final Button shareButton = view.findViewById(R.id.button_share);
		final Button rateButton = view.findViewById(R.id.button_rateus);
		
        shareButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(final View v)
			{
				// Get Activity
				final FragmentActivity activity = getActivity();
				
				// Share Intent
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					
				// Shares the saved file rather than the bitmap, so the path must still exist when
				// the button is pressed.
				final File image = new File(imagePath);
					
				// The authority must match a FileProvider declared for this package and the file
				// must lie under one of its configured paths, or getUriForFile throws
				// IllegalArgumentException.
				final String authority = activity.getApplicationContext().getPackageName() + ".provider";
				final Uri fileUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, image);

				Intent intentShareFile = new Intent(Intent.ACTION_SEND);
					
				shareIntent.setData(fileUri);
					
				// Lets the receiving app read the content URI it gets through EXTRA_STREAM.
				intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentShareFile.setType("image/*");
				intentShareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
					
				activity.startActivity(Intent.createChooser(intentShareFile, "Share Image"));
            }
        });
		
        rateButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(final View v)
            {
                final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
                try 
				{
                    // Throws ActivityNotFoundException when no installed app handles the store
                    // scheme; the fallback opens the same page over the web.
                    startActivity(intent);
                } 
				catch (ActivityNotFoundException e) 
				{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });
		
		builder.setView(view);
		
        return builder.create();
    }
}
