/*
 * Sends the device's check-in and outgoing chat messages to a backend as JSON POST requests and
 * turns each reply into a code and message pair. here and push build a JSON body from values
 * stored by Me, plus the Message for push, then pass it to post and wrap the returned text in
 * Response. post writes the body, reads the whole reply, and returns an empty string on I/O
 * failure, which Response maps to code 9999. Every public method and post are synchronized on the
 * class, so requests run one at a time and the shared counter in log lines advances once per post.
 */
package net.galvenex.motalk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.galvenex.motalk.data.Message;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {

	private static final String TAG = Api.class.getSimpleName();
	private static final String BASE_URL = "https://backend.example/api/";

	/**
	 * Sequence number written into each log line of one request so its URL, body and reply can be
	 * matched; it is bumped in post's finally block, so failed requests count too.
	 */
	private static int counter = 0;

	/**
	 * Reports the user id, push registration token, device id and last known location ([lat, lon],
	 * or an empty array) to the "here" resource, blocking for the whole network round trip.
	 */
	public static synchronized Response here(Context context) {

		JSONObject jsonObject = new JSONObject();

		// A JSONException leaves the body partly built, and that partial body is still posted.
		try {
			jsonObject.put("user_id", Me.get(context, Me.Key.Id));
			jsonObject.put("token", Me.get(context, Me.Key.RegistrationId));
			jsonObject.put("location", Me.getLastKnownLocation(context));
			jsonObject.put("device_id", Me.get(context, Me.Key.DeviceId));
		} catch (JSONException e) {
		}

		return new Response(post("here", jsonObject));
	}

	/**
	 * Emoji messages carry their text and image messages carry the picture as Base64 PNG; for any
	 * other type only the sender, receiver and type fields are sent.
	 */
	public static synchronized Response push(Context context, Message message) {

		JSONObject jsonObject = new JSONObject();

		try {

			// Sender 
			jsonObject.put("first_name", Me.get(context, Me.Key.FirstName));
			jsonObject.put("display_name", Me.get(context, Me.Key.DisplayName));
			jsonObject.put("sender_id", Me.get(context, Me.Key.Id));
			jsonObject.put("device_id", Me.get(context, Me.Key.DeviceId));

			// Message
			jsonObject.put("receiver_id", message.getOther());
			// The enum constant's name is the value sent, e.g. "emoji" or "image".
			jsonObject.put("type", message.getType().name());
			if (message.getType() == Message.Type.emoji) {
				jsonObject.put("message", message.getText());
			}
			else if (message.getType() == Message.Type.image) {
				// The message text holds a content URI here; a read or JSON failure below sends
				// nothing and answers as a failed request does.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(message.getText()));	        
		        ByteArrayOutputStream os = new ByteArrayOutputStream();
		        // PNG is lossless, so the quality argument of 100 does not change the output.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		        // Base64.DEFAULT inserts line breaks, which JSONObject escapes when the body is
		        // serialized.
		        String image = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
				jsonObject.put("image", image);
			}

		} catch (JSONException | IOException e) {
			return new Response("");
		}

		return new Response(post("push", jsonObject));
	}

	/**
	 * Returns the raw reply body, or "" when opening, writing or reading throws, so callers see
	 * failure only through Response's fallback code.
	 */
	private static synchronized String post(String resource, JSONObject jsonObject) {

		String responseBody = "";
		
		String url = BASE_URL + resource;
		Log.d(TAG, "["+counter+"]" + url);		

		HttpsURLConnection connection = null;
		InputStream inputStream = null;
		try {

			URL server = new URL(url);
			connection = (HttpsURLConnection)server.openConnection();
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Platform", "1");
			Log.d(TAG, "["+counter+"]" + jsonObject.toString());

			OutputStream outputStream = connection.getOutputStream();
			// Closing the output stream ends the request body before the reply is read.
			outputStream.write(jsonObject.toString().getBytes("UTF-8"));
			outputStream.close();

			try {
				// For HTTP error statuses this throws IOException, so responseBody stays "" even
				// if the server sent a body.
				inputStream = connection.getInputStream();

				StringBuilder stringBuilder = new StringBuilder();
				int character;
				// Reads the reply as UTF-8, one character at a time.
				InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
				while( (character=reader.read()) != -1 )
					stringBuilder.append((char)character);

				responseBody = stringBuilder.toString();
				Log.d(TAG, "["+counter+"]" + responseBody);
			}
			catch (IOException e) {
				// Rethrown so the outer catch handles it, after the inner finally has closed the
				// stream.
				throw e;
			}
			finally {
				if (inputStream != null)
					inputStream.close();
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
		}
		finally {
			counter++;
		}

		return responseBody;
	}

	/**
	 * Expects {"responseCode": int, "data": {"message": string}}; non-JSON text, including "" from
	 * a failed post, or any missing field gives code 9999 and "JSON Exception.".
	 */
	public static class Response {
		
		int code;
		String message;
		
		protected Response(String jsonString) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// If responseCode parses but data or message is missing, the catch overwrites the
				// code with 9999.
				this.code = jsonObject.getInt("responseCode");
				JSONObject jsonData = jsonObject.getJSONObject("data");
				this.message = jsonData.getString("message");
			} catch (JSONException e) {
				this.code = 9999;
				this.message = "JSON Exception.";
			}
		}
		
		public int getCode() { return code; }
		public String getMessage() { return message; }
	}
	
}
