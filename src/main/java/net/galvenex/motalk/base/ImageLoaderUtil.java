package net.galvenex.motalk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.galvenex.motalk.R;
import net.galvenex.motalk.data.Message;

public class ImageLoaderUtil {

	public static void load(Context applicationContext, Message message, ImageView imageView) {
		
		if (message.getText().startsWith("https://") || message.getText().startsWith("content://")) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext).build();
			ImageLoader.getInstance().init(config);
			// resetViewBeforeLoading clears a recycled view's old picture before the new one
			// arrives.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_placeholder_image).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build(); 
			ImageLoader.getInstance().displayImage(message.getText(), imageView, options);
		}
		else {
			// Inline image sent as Base64 text
			byte[] decodedBytes = Base64.decode(message.getText(), Base64.DEFAULT);
			// decodeByteArray returns null for bytes it cannot decode, which leaves the view
			// empty.
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length); 
			imageView.setImageBitmap(bitmap);
		}
	}

}
